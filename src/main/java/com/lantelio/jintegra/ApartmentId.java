package com.lantelio.jintegra;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Server side of the IOXIDResolver interface, keeping the ping sets.
 */
final class ApartmentId {
    /**
     * OXID for which no unknown-OXID warning is logged.
     */
    static final long LOCAL_OXID = 7021788454466775370L;

    int connectionId = 117669;

    private static final Uuid NIL_UUID = new Uuid(
            decryptString(""));

    static boolean initialized = false;

    static boolean closing = false;

    /**
     * Shared instance.
     */
    static ApartmentId instance = new ApartmentId();

    /**
     * Endpoint holding the string and security bindings of this process.
     */
    private static Endpoint endpoint;

    /**
     * Ping sets, keyed by set id.
     */
    private static Hashtable sets;

    /**
     * OXID registry built from the endpoint.
     */
    static Housekeeping registry;

    static Uuid machineId;

    private static Hashtable pendingSets;

    static {
        ConnectionSettings.initialize(-1);
        endpoint = new Endpoint();

        String[] protocols = ConnectionSettings.getStringBindings();
        for (int i = 0; i < protocols.length; i = i + 1) {
            endpoint.addStringBinding(7, protocols[i]);
        }

        endpoint.addSecurityBinding(10, 65535, "");
        endpoint.addSecurityBinding(0, 0, "");

        // create OXID registry

        registry = new Housekeeping(endpoint);

        // set up ping tables and machineId

        sets = new Hashtable();
        machineId = new Uuid();
        pendingSets = new Hashtable();
    }

    static Endpoint getEndpoint() {
        return endpoint;
    }

    /**
     * Process incoming requests on the IOXIDResolver interface.
     *
     * @param source
     *            DCE connection on which request was received, we return
     *            results here.
     * @param reader
     *            reader containing the request
     * @param opnum
     *            operation number
     * @param callId
     *            call ID to store in response
     * @param contextId
     *            context ID to store in response
     * @param objectId
     *            object ID this request was sent to
     * @param interfaceId
     *            interface ID this request was sent to
     * @param callingIpid
     *            caller id (unused)
     * @param trace
     *            Stream for tracing.
     */
    void handleRequest(PduConnection source, NdrReader reader, int opnum,
            long callId, int contextId, Uuid objectId, Uuid interfaceId,
            int callingIpid, PrintStream trace) {
        try {
            NdrWriter writer = new NdrWriter(true, trace);
            writer.setAligned(true);

            switch (opnum) {
            case 0:
                handleResolveOxid(reader, writer, false);
                break;

            case 1:
                handlePingSetRequest(reader, writer);
                break;

            case 2:
                handleSetChange(reader, writer);
                break;

            case 3:
                // empty request, reply with status 0

                Log.log(Log.LEVEL_WARN, decryptString(""));
                reader.beginSegment(decryptString(""));
                reader.endSegment();

                writer.beginSegment(decryptString(""));
                writer.writeLong(0, decryptString(""),
                        decryptString(""));
                writer.endSegment();
                break;

            case 4:
                handleResolveOxid(reader, writer, true);
                break;

            default:
                Log.log(Log.LEVEL_DEBUG, Messages.translate(
                        Messages.IOXID_RESOLVER_METHOD_NOT_IMPLEMENTED,
                        Integer.toString(opnum)));

                throw new HResultException(1745L);
            }

            source.sendFragments(writer, callId, contextId, 0L);
        } catch (HResultException e) {
            source.sendResponse(e, callId, contextId);
        } catch (IOException e) {
            // ignored
        }
    }

    static void dumpState(PrintStream out) {
        out.println(decryptString("") + sets.size());
        out.println(decryptString("") + pendingSets.size());
    }

    /**
     * Handle a ping request that was issued from a remote process to
     * let us know that a ping set is still alive.
     *
     * @param reader
     *            request buffer
     * @param writer
     *            response buffer
     *
     * @exception IOException
     *                error reading the request or writing the response
     */
    private void handlePingSetRequest(NdrReader reader, NdrWriter writer)
        throws IOException {
        // read request data

        reader.beginSegment(decryptString(""));

        long set = reader.readAlignedLong(decryptString(""),
                decryptString(""));

        reader.endSegment();

        Log.log(Log.LEVEL_WARN, decryptString("") + set);

        // build response

        Vector entry = (Vector) sets.get(new Long(set));

        writer.beginSegment(decryptString(""));

        if (entry == null) {
            Log.log(Log.LEVEL_ERROR, Messages.translate(
                    Messages.REQUEST_RECEIVED_ON_UNKNOWN_SET,
                    decryptString(""), Long.toString(set)));

            writer.writeLong(1, decryptString(""),
                    decryptString(""));

            writer.endSegment();
            return;
        }

        pingObjects(set, entry);

        writer.writeLong(0, decryptString(""),
                decryptString(""));

        writer.endSegment();
    }

    /**
     * Touch every object of a set that is still known.
     */
    private void pingObjects(long set, Vector entry) {
        for (Enumeration e = entry.elements(); e.hasMoreElements();) {
            Long ref = (Long) e.nextElement();

            for (ProxyInstance i = Housekeeping.getById(ref); i != null;) {
                Log.log(Log.LEVEL_DEBUG, decryptString("")
                                + ref + decryptString("") + i +
                                "");

                i.touch();
                break;
            }
        }
    }

    /**
     * Process a request that adds objects to and removes objects from a
     * ping set.
     *
     * @param reader
     *            request buffer
     * @param writer
     *            response buffer
     *
     * @exception IOException
     *                error reading the request or writing the response
     */
    private void handleSetChange(NdrReader reader, NdrWriter writer)
        throws IOException {
        ReleaseRequest request = new ReleaseRequest();
        request.readFields(reader);

        long set = request.getToken();

        Log.log(Log.LEVEL_WARN, decryptString("") + set);

        // create the set if it doesn't exist

        Vector entry = null;
        if (set == 0) {
            set = System.currentTimeMillis();
            entry = new Vector();

            Log.log(Log.LEVEL_WARN, decryptString("") + set);

            sets.put(new Long(set), entry);
        } else {
            entry = (Vector) sets.get(new Long(set));
            if (entry == null) {
                Log.log(Log.LEVEL_ERROR,
                        Messages.translate(
                                Messages.REQUEST_RECEIVED_ON_UNKNOWN_SET_CREATING_IT,
                                decryptString(""),
                                Long.toString(set)));

                entry = new Vector();

                Log.log(Log.LEVEL_WARN, decryptString("") + set);

                sets.put(new Long(set), entry);
            }
        }

        // add and remove specified object id's

        Vector add = request.getAdd();
        Vector del = request.getDel();

        for (Enumeration e = add.elements(); e.hasMoreElements();) {
            Object ref = e.nextElement();

            Log.log(Log.LEVEL_DEBUG, decryptString("")
                            + ref + decryptString("") + set);
            entry.addElement(ref);
        }

        // ping all the objects in the set

        pingObjects(set, entry);

        // remove deleted object ids

        for (Enumeration e = del.elements(); e.hasMoreElements();) {
            Object ref = e.nextElement();

            Log.log(Log.LEVEL_DEBUG, decryptString("")
                            + ref + decryptString("") + set);

            // remove object reference, not the whole entry

            entry.removeElement(ref);
        }

        request.setToken(set);
        request.writeWithArg(writer, 0L);
    }

    /**
     * Handle a <tt>ResolveOxid</tt> request received on this object.
     *
     * @param reader
     *            request buffer
     * @param writer
     *            response buffer
     * @param checkProtseq
     *            <tt>true</tt> to also return the protocol sequences
     *
     * @exception IOException
     *                error reading the request or writing the response
     */
    private void handleResolveOxid(NdrReader reader, NdrWriter writer,
            boolean checkProtseq) throws IOException {
        // read input fields

        String prefix = decryptString("")
                + (checkProtseq ? "" : "")
                + decryptString("");

        reader.beginSegment(prefix + decryptString(""));

        long oxid = reader.readAlignedLong(decryptString(""),
                decryptString(""));

        int sizeOfArray = reader.readUnsignedShort(decryptString(""),
                decryptString(""));

        reader.readUnsignedInt(decryptString(""),
                decryptString(""));

        for (int i = 0; i < sizeOfArray; i = i + 1) {
            reader.readUnsignedShort(decryptString(""),
                    decryptString("") + i + "");
        }

        reader.endSegment();

        // check whether we know about the OXID

        writer.beginSegment(prefix + decryptString(""));

        int status = 0;
        long startTime = Housekeeping.getStartTime();

        if (oxid > startTime)
            status = 1;
        else if (oxid < startTime)
            status = -1;

        if ((status != 0) && (oxid != LOCAL_OXID)) {
            Log.log(Log.LEVEL_ERROR, Messages.translate(
                    Messages.REQUEST_RECEIVED_FOR_UNKNOWN_OXID, prefix,
                    Long.toHexString(oxid)));
        }

        Log.log(Log.LEVEL_WARN, prefix + decryptString("") +
                oxid);

        Endpoint localEndpoint = Housekeeping.getConnection();

        Log.log(Log.LEVEL_DEBUG, prefix + decryptString("") +
                localEndpoint);

        // build response buffer

        writer.writeInt(writer.nextCallIdValue(), decryptString(""),
                decryptString(""));

        writer.writeLong(localEndpoint.totalEncodedSize() - 2,
                decryptString(""), decryptString(""));

        localEndpoint.writeTo(writer);
        writer.writeUuid(Housekeeping.getSessionId(), decryptString(""));
        writer.writeLong(1, decryptString(""), decryptString(""));

        // if version 1, return protseqs

        if (checkProtseq) {
            writer.beginSegment(decryptString(""));

            writer.writeAlignedShort(5, decryptString(""), decryptString(""));
            writer.writeAlignedShort(2, decryptString(""), decryptString(""));

            writer.endSegment();
        }

        // the return status is always OK

        writer.writeLong(0, decryptString(""), decryptString(""));

        writer.endSegment();
    }

    private static String decryptString(String str) {
        char[] chars = str.toCharArray();

        for (int i = 0; i < chars.length; i = i + 1) {
            char xor = 0;

            switch (i % 5) {
            case 0: {
                xor = 73;

                break;
            }

            case 1: {
                xor = 125;

                break;
            }

            case 2: {
                xor = 25;

                break;
            }

            case 3: {
                xor = 36;

                break;
            }

            default: {
                xor = 106;

                break;
            }
            }

            chars[i] = (char) (chars[i] ^ xor);
        }

        return new String(chars);
    }
}
