/*
 * Runs one DCOM/RPC call over a ConnectionHandler: it marshals the request, splits it into
 * fragments, sends them, then joins and parses the reply. invoke drives the sequence. It binds the
 * connection, has the subclass fill a buffer through writeRequestBody, cuts that buffer to fit the
 * connection's maximum fragment size, and sends each piece with a common header, request fields
 * and, when authentication is used, a 24-byte trailer. The reply fragments are checked, stripped
 * of header and trailer, joined into responseBytes and handed to readResponseBody. A finally block
 * releases the causality UUID and the connection even when the call fails.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Base class for DCOM/RPC operations (requests & replies)
 */
abstract class Rpc implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {

    /**
     * Set by invoke to the connection the current call runs on.
     */
    ConnectionHandler channel;
    /**
     * Copied from invoke's argument i. It keys the causality UUID that writeRequest acquires and
     * the finally block in invoke releases, and that release is skipped when it is zero.
     */
    long objectRefId;

    /**
     * Replaced in writeRequest by the UUID from CausalityTracker. invoke releases it only when it
     * is non-null, so a call that never reached writeRequest releases nothing.
     */
    Uuid objectUuid = null;

    /**
     * Must be set to a non-zero value through setVersion before writeRequest runs, because a zero
     * major version makes it throw.
     */
    int majorVersion = 0;
    int minorVersion = 0;

    /**
     * Computed once in the static initializer. invoke uses it as the per-fragment header size and
     * adds 16 when an IPID is sent.
     */
    private static int headerSize = 0;
    /**
     * The auth trailer must start on a 16-byte boundary. invoke also uses this value to trim the
     * payload so that the padding before the trailer matches.
     */
    private static int alignment = 16;

    /**
     * Set only by readFault, which runs when the response carries the recognised error extension.
     */
    AutomationException lastException;


    /**
     * The full marshalled request buffer. Each outgoing fragment carries a slice of it, and its
     * total length is repeated in every fragment.
     */
    private byte[] requestBytes;

    /**
     * The stub data of all reply fragments joined in order. checkedLength uses its length as the
     * upper bound for sizes read from the response.
     */
    private byte[] responseBytes;

    static {
        // Evaluated once when the class loads, so every instance shares the same header size.
        headerSize = ((IRpcCommonHeader) InternalInstanciator.getObj(new RpcHeaderValues(
        ))).getValue(21) + 8;
    }

    /**
	 * @return operation number of the call
	 */
    abstract int getOpnum();

	/**
	 * @return name of method being invoked
	 */
	abstract String getMethodName();

    /**
	 * @return exception read from the response, if any
	 */
    AutomationException getException() {
        return lastException;
    }

    /**
	 * Set value for object UUID
	 * @param uuid
	 */
    void setObjectUuid(Uuid uuid) {
        objectUuid = uuid;
    }

    /**
	 * Set COM version to be used for requests
	 * @param major number
	 * @param minor number
	 */
    void setVersion(int major, int minor) {
        majorVersion = major;
        minorVersion = minor;
    }

    /**
	 * Write the request to the output stream
	 * @param out
	 * @throws IOException if an I/O error occurs
	 */
    final void writeRequest(NdrWriter out) throws java.io.IOException {
        // Precondition: setVersion must already have been called with a non-zero major version.
        if (majorVersion == 0)
            throw new RuntimeException(Messages.COM_VERSION_NOT_INITIALIZED_IN_RPC);
        // Writes a nested structure: the major/minor version pair, two 32-bit zeros, the causality
        // UUID and a final 32-bit zero.
        out.begin(decrypt(""));
        out.begin(decrypt(""));
        out.writeUInt16(majorVersion, decrypt(""), decrypt(""));
        out.writeUInt16(minorVersion, decrypt(""), decrypt(""));
        out.end();
        out.writeUInt32(0L, decrypt(""),
              decrypt(""));
        out.writeUInt32(0L, decrypt(""), decrypt(""));
        // The UUID is acquired per object reference and method name. invoke's finally releases it
        // with the same three values, so it has to stay in objectUuid until then.
        objectUuid = CausalityTracker.acquireUuid(objectRefId, getMethodName());
        out.writeUuid(objectUuid, decrypt(""));
        out.writeUInt32(0L, decrypt(""), decrypt(""));
        out.end();
    }

    /**
     * Appends the security trailer unless the connection uses no authentication.
     * @param ch
     * @param out
     * @throws IOException if an I/O error occurs
     */
    private final void writeAuthTrailer(ConnectionHandler ch, NdrWriter out) throws java.io.IOException {
        // With NullAuth no trailer is written, and invoke then counts asize as 0, so fragment
        // lengths stay consistent.
        if (ch.getAuthentication() instanceof NullAuth) {
            return;
        }
        out.setLittleEndian(true);
        out.begin(decrypt(""));
        long context = ch.getAuthContextId();
        // The gap made by align is recorded as the pad-length byte. For example, position 50
        // aligned to 64 writes 14.
        int beforeAlign = out.getPosition();
        out.align(alignment);
        int afterAlign = out.getPosition();
        // The trailer is two fixed bytes, the pad length, a zero byte, the 32-bit context id and a
        // 16-byte signature whose first byte is 1. That makes 24 bytes, matching asize in invoke,
        // and the signature's 16 bytes match the auth length put in the header.
        out.writeUInt8(0x0a, decrypt(""), decrypt(""));
        out.writeUInt8(0x02, decrypt(""), decrypt(""));
        out.writeUInt8(afterAlign - beforeAlign, decrypt(""), decrypt(""));
        out.writeUInt8(0, decrypt(""), decrypt(""));
        out.writeUInt32(context, decrypt(""), decrypt(""));
        byte[] secsig = new byte[16];
        secsig[0] = 1;
        out.writeBytes(secsig, 0, 16, decrypt(""));
        out.end();
    }

    /**
	 * Read response from server
     * @param rdr
	 * @throws IOException if an I/O error occurs
	 */
    void readResponse(NdrReader rdr) throws java.io.IOException {
        rdr.begin(decrypt(""));

        // The first 32-bit value of the response is read and discarded.
        rdr.readUInt32(decrypt(""), decrypt(""));

        long refids;
        // A non-zero value here means an extension array follows. Its count is read, and then one
        // more 32-bit value is discarded.
        if (rdr.readUInt32(decrypt(""), decrypt("")) != 0) {
            rdr.begin(decrypt(""));
            refids =
                rdr.readUInt32(decrypt(""), decrypt(""));

            rdr.readUInt32(decrypt(""), decrypt(""));
            for (int i = 0; i < refids; i++) {
                rdr.begin(decrypt(""));
                // Each entry is 8-byte aligned and holds a UUID, a 32-bit size and a second UUID.
                rdr.align(8);
                Uuid orids =
                    rdr.readUuid(decrypt(""), decrypt(""));
                long pids =
                    rdr.readUInt32(decrypt(""), decrypt(""));
                Uuid secondUuid =
                    rdr.readUuid(decrypt(""), decrypt(""));
                Log.log(Log.LEVEL_DEBUG, decrypt("") + orids
									 + decrypt("") + secondUuid);
                // An entry counts as a fault only when the first UUID is one of the three listed
                // constants and the second equals ERR_UUID3. Any other entry is skipped: one
                // 32-bit value, then pids bytes.
                if (!(orids.equals(ComConstants.ERR_UUID1)
											|| orids.equals(ComConstants.ERR_UUID2)
											|| orids.equals(ComConstants.NULL_UUID))
						  || !secondUuid.equals(ComConstants.ERR_UUID3)) {
                    rdr.readUInt32(decrypt(""), decrypt(""));
                    // checkedLength keeps a negative or oversized size read from the wire from
                    // turning into a huge or invalid allocation.
                    byte[] skipped = new byte[checkedLength(pids)];
                    rdr.readBytes(skipped, decrypt(""));
                } else {
                    byte[] faultBuf = new byte[checkedLength(pids)];
                    rdr.readBytes(faultBuf, null);
                    readFault(rdr, faultBuf);
                }
                rdr.end();
            }
            rdr.align(8);
            rdr.end();
        }
        rdr.end();
    }

    /**
     * Checks a length read from the response against the size of the response.
     * @param n length read from the response
     * @return the length as an int
     * @throws IOException if the length cannot be satisfied by the response
     */
    private int checkedLength(long n) throws java.io.IOException {
        // Before responseBytes is set, the only upper bound is Integer.MAX_VALUE. For example,
        // 0xFFFFFFFF read as 4294967295 is over that bound and throws, instead of wrapping to -1
        // when cast to int.
        long limit = responseBytes != null ? responseBytes.length : Integer.MAX_VALUE;
        if (n < 0 || n > limit)
            throw new java.io.IOException("Length out of range in response: " + n);
        return (int) n;
    }

    /**
	 * read fault contained in response
	 * @param input
	 * @param toFix
	 * @throws IOException if an I/O error occurs
	 */
    void readFault(NdrReader input, byte[] toFix)
        throws java.io.IOException {
        // The fault buffer is parsed by its own little-endian reader. A StdObjRef is read from the
        // start, and the remaining bytes are consumed so the whole buffer is accounted for.
        NdrReader rdr = input.newReader(toFix);
        rdr.setLittleEndian(true);
        StdObjRef stdObjRef =
            new StdObjRef(false, false, rdr);
        rdr.readBytes(new byte[toFix.length - rdr.getPosition()], decrypt(""));
        lastException = stdObjRef.toException();
    }

    /**
     * Indicates whether the call is sent without reading a reply
     */
    boolean expectsNoReply() {
        // When this returns true, invoke cancels the call id after sending and skips reading any
        // reply.
        return false;
    }

    /**
     * @return marshalled request body as an array of bytes
     */
    byte[] getRequestBytes() {
        return requestBytes;
    }

    /**
     * @return Response received as an array of bytes
     */
    byte[] getResponseBytes() {
        return responseBytes;
    }

    /**
     * Marshals the call, sends it in fragments and reads the response.
     */
    void invoke(ConnectionHandler ch, Uuid ipid, long i, Uuid requiredOid)
        throws java.io.IOException {
        // Precondition: the handler must already be marked in use. The finally block releases it
        // afterwards.
        if (!ch.inUse)
            throw new RuntimeException(Messages.ATTEMPT_TO_USE_CONNECTION_HANDLER_NOT_IN_USE);
        try {
            this.channel = ch;
            objectRefId = i;
            // The connection is bound for the required OID before any writer is made, and
            // getContextId later uses the same OID.
            ch.bind(requiredOid);
            NdrWriter out = ch.newWriter();
            out.setLittleEndian(true);
            // The reserved byte count is 16 larger when an IPID is sent, the same difference as in
            // hsize.
            out.skip(ipid == null ? 24 : 40);
            writeRequestBody(out);
            requestBytes = out.toByteArray();
            Vector fragments =  new Vector();
            int max =  ch.getMaxFragmentSize();
            boolean first = true;
            boolean last = false;
            int hsize = headerSize
                                              + (ipid == null ? 0 : 16);

            // 24 is the trailer size that writeAuthTrailer produces.
            int asize = (ch.getAuthentication() instanceof NullAuth ? 0 : 24);
            int psize = max - hsize - asize;
            if (asize != 0) {
                // The payload is trimmed so that header plus payload ends on a 16-byte boundary.
                // For example, with max 5840 and hsize 24, psize is 5792, 5816 % 16 gives 8, and
                // psize becomes 5784.
                int authPadding = alignment - (psize + hsize) % alignment;
                if (authPadding == alignment)
                    authPadding = 0;
                psize -= authPadding;
            }
            long callId = ch.nextCallId();
            Log.log(Log.LEVEL_WARN, decrypt("") + getMethodName()
										 + decrypt("") + callId + decrypt("") + ipid);
            // Each pass sends min(remaining, psize) bytes from the current offset.
            for (int offset = 0; offset < requestBytes.length; ) {
                int rlth = requestBytes.length - offset;
                int wsize = rlth > psize
                            ? psize : rlth;
                // adjFrag is the fragment length in the header: payload, header and trailer, plus
                // the padding that writeAuthTrailer's align will insert.
                int adjFrag = wsize + hsize
						                       + asize;

                if (asize != 0) {
                    int authPadding = alignment
							                                 - (wsize + hsize) % alignment;
                    if (authPadding == alignment)
                        authPadding = 0;
                    adjFrag += authPadding;
                }
                // This is the last fragment when the rest fits in one payload. A request that fits
                // entirely is sent as a single fragment flagged both first and last.
                last = rlth <= psize;
				if (!(first && last)) {
					if (first)
						Log.log(Log.LEVEL_DEBUG, decrypt("") + getMethodName()
												 + decrypt("") + callId);
					else if (last)
						Log.log(Log.LEVEL_DEBUG, decrypt("") + getMethodName()
												 + decrypt("") + callId);
					else
						Log.log(Log.LEVEL_DEBUG, decrypt("")
											 + getMethodName() + decrypt("") + callId);
				}

				int pdf = 0;
                IRpcCommonHeader rpcChdrVals =
                    (IRpcCommonHeader) InternalInstanciator.getObj(this);
                // The first and last flags, and the IPID flag, are OR-ed in. first is cleared so
                // only the opening fragment carries its flag.
                pdf |= first ? rpcChdrVals.getValue(24) : 0;
                pdf |= last ? rpcChdrVals.getValue(25) : 0;
                pdf |= ipid != null ? rpcChdrVals.getValue(27) : 0;
                first = false;
                RpcCommonHeader rpcch =
                    new RpcCommonHeader(rpcChdrVals.getValue(0), pdf,
												 callId,
												 adjFrag,
												 ch.getAuthentication() instanceof NullAuth ? 0 : 16);
                out = ch.newWriter();
                rpcch.write(out);
                // Every fragment repeats the total request length, the context id and the opnum,
                // followed by the IPID when one is given.
                out.writeUInt32((long) requestBytes.length, decrypt(""), decrypt(""));
                out.writeUInt16(ch.getContextId(requiredOid), decrypt(""), decrypt(""));
                out.writeUInt16(getOpnum(), decrypt(""),
                           decrypt(""));
                if (ipid != null)
                    out.writeUuid(ipid, decrypt(""));
                out.writeBytes(requestBytes, offset, wsize, null);
                offset += wsize;
                out.setLittleEndian(true);
                writeAuthTrailer(ch, out);
                ch.send(out.toByteArray());
                out.dump(out.toByteArray());
            }
            // No reply is read. The pending call id is dropped instead.
            if (expectsNoReply()) {
                ch.cancelCall(new Long(callId));
                return;
            }
            // Only the first reply fragment's header is checked, and its byte order is used to
            // read the joined stub data.
            fragments = ch.receiveFragments(new Long(callId));
            byte[] fragment = (byte[]) fragments.firstElement();
            NdrReader reader = ch.newReader(fragment);
            boolean littleEndian = reader.isLittleEndian();
            RpcCommonHeader response = new RpcCommonHeader(reader);
            IRpcCommonHeader responseVals =
                (IRpcCommonHeader) InternalInstanciator.getObj(this);
            // Any packet type other than the expected response is an error. The fault type raises
            // AutomationException with the fault status, and any other type raises
            // RuntimeException.
            if (response.getPacketType() != responseVals.getValue(1)) {
                if (response.getPacketType() == responseVals.getValue(2)) {
                    RpcFault fault = new RpcFault(reader);
                    out.dump(fragment);
                    Object[] args = {Long.toString(fault.getStatus()), getMethodName(), Long.toString(callId)};
                    Log.error(Messages.translate(Messages.RPC_FAULT_RECEIVED, args));
                    throw new AutomationException(fault.getStatus(), Messages.INVOKE);
                }
                Object[] args = {getMethodName(), Long.toString(callId), Integer.toString(response.getPacketType())};
                Log.error(Messages.translate(Messages.RPC_PROTOCOL_ERROR, args));
                throw new RuntimeException(Messages.translate(Messages.EXPECTED_RESPONSE_BUT_GOT,
                        Integer.toString(response.getPacketType())));
            }
            Log.log(Log.LEVEL_WARN, decrypt("") + getMethodName()
										 + decrypt("") + callId);
            // The allocation hint is read, then a 16-bit value and two bytes are skipped.
            int allocHint = (int) reader.readUInt32(decrypt(""), decrypt(""));
            reader.readUInt16(decrypt(""), decrypt(""));
            reader.readUInt8(decrypt(""), decrypt(""));
            reader.readUInt8(decrypt(""), decrypt(""));
            // bytes of each fragment that are not stub data: the 24-byte header plus any auth trailer
            int overhead = response.getAuthLength();
            // The first fragment's auth length is applied to every fragment. For example, an auth
            // length of 16 gives 16 + 8 + 24 = 48 bytes of overhead.
            if (overhead != 0)
                overhead += 8;
            overhead += 24;
            long total = 0;
            Enumeration sizes = fragments.elements();
            while (sizes.hasMoreElements()) {
                byte[] f = (byte[]) sizes.nextElement();
                if (f.length < overhead)
                    throw new java.io.IOException("Response fragment too short: " + f.length);
                total += f.length - overhead;
            }
            // Each fragment is checked to be at least as long as the overhead, and the total must
            // fit in an int before the buffer is built.
            if (total > Integer.MAX_VALUE)
                throw new java.io.IOException("Response too large: " + total);
            // The hint only sets the buffer's initial capacity, so an out-of-range value is
            // clamped to the computed total.
            if (allocHint < 0 || allocHint > total)
                allocHint = (int) total;
            ByteArrayOutputStream stream = new ByteArrayOutputStream(allocHint);
            Enumeration enumeration = fragments.elements();
            while (enumeration.hasMoreElements()) {
                fragment = (byte[]) enumeration.nextElement();
                // Copies the bytes between the 24-byte header and the trailer of each fragment, in
                // arrival order.
                stream.write(fragment, 24, fragment.length - overhead);
            }
            responseBytes = stream.toByteArray();
            out.dump(responseBytes);
            NdrReader responseReader = ch.newResponseReader(responseBytes, littleEndian);
            responseReader.setLittleEndian(littleEndian);
            readResponseBody(responseReader);
        } finally {
            // Runs on success and on every exception. The causality UUID is released only when
            // both i and objectUuid are set, while the connection is always released.
            if (i != 0 && objectUuid != null)
                CausalityTracker.releaseCausality(i, getMethodName(), objectUuid);
            ConnectionHandler.release(ch);
        }
    }

    /**
	 * @throws IOException if an I/O error occurs
	 */
    abstract void writeRequestBody(NdrWriter output)
        throws java.io.IOException;

    /**
	 * @throws IOException if an I/O error occurs
	 */
    abstract void readResponseBody(NdrReader input)
        throws java.io.IOException;

    /**
     * Decodes a string masked with a repeating five-value XOR key.
     */
    private static String decrypt(String s) {
        // Each character is XOR-ed with one of five keys chosen by its index mod 5. The length is
        // unchanged, and applying the function twice returns the input.
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
