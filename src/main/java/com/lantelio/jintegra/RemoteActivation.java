/*
 * Asks a remote activator to create an instance of clsid and return interface iid. It keeps what
 * the reply carries: a process id, optional string bindings, the IPID, a version pair and the
 * object reference. writeRequestBody chooses between two request layouts using debugLogging: when
 * the flag is set it logs and delegates to writeLegacyRequest, otherwise it writes a flat layout.
 * readResponseBody fills the fields in wire order and throws AutomationException on a nonzero
 * status, so the getters return null or 0 until a reply has been read. getOpnum reports 0.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * Activation request for a class (clsid) and one of its interfaces (iid).
 * The response carries the object reference, the string bindings and
 * the IPID of the activated object.
 */
class RemoteActivation extends Rpc {
    /**
     * Evaluated once when the class is initialised from RuntimeConfig; it selects the request
     * layout for every instance.
     */
    private static boolean debugLogging = RuntimeConfig.isActivationDebugLogging();

    private Uuid clsid;
    private Uuid iid;
    private long processId;
    private Uuid ipid;
    private StdObjRef objRef;
    private Endpoint stringBindings;

    long getProcessId() {
        return processId;
    }

    Uuid getIpid() {
        return ipid;
    }

    StdObjRef getObjRef() {
        return objRef;
    }

    Endpoint getStringBindings() {
        return stringBindings;
    }

    /**
     * Filled from the reply's version pair; readResponseBody only logs them, and they stay
     * package-visible for other readers.
     */
    int versionMajor, versionMinor;

    RemoteActivation(Uuid clsid, Uuid iid) {
        this.clsid = clsid;
        this.iid = iid;
    }

    String getMethodName() {
        return decodeString("");
    }

    /**
     * Compared with the default layout, this one writes four zeros split into two nested sections
     * instead of two plain zeros, writes -1 where the default writes 0, writes no value from
     * nextCallIdValue, and ends with a short 7 inside a section instead of an int 7.
     */
    void writeLegacyRequest(NdrWriter out) throws IOException {
        out.beginSection(decodeString(""));

        writeRequest(out);

        // the CLSID to activate
        out.writeUuid(clsid, decodeString(""));

        out.beginSection(decodeString(""));
        out.writeUnsignedInt(0L, decodeString(""), decodeString(""));
        out.writeUnsignedInt(0L, decodeString(""), decodeString(""));
        out.endSection();

        out.beginSection(decodeString(""));
        out.writeUnsignedInt(0L, decodeString(""), decodeString(""));
        out.writeUnsignedInt(0L, decodeString(""), decodeString(""));
        out.endSection();

        // without an auth handler the level defaults to 1
        AuthHandler handler = AuthHandler.getCurrent();
        // Here a handler of any type supplies the level; the default layout also maps NullAuth to
        // level 1.
        out.writeUnsignedInt(handler == null ? 1 : handler.getAuthnLevel(),
          decodeString(""),
          decodeString(""));
        out.writeUnsignedInt(-1L,
          decodeString(""),
          decodeString(""));
        out.writeUnsignedInt(1L,
          decodeString(""),
          decodeString(""));
        out.writeUuid(iid,
          decodeString(""));

        out.writeUnsignedShort(1,
          decodeString(""), decodeString(""));
        out.beginSection(decodeString(""));
        out.writeUnsignedInt(1L,
          decodeString(""),
          decodeString(""));

        // The short 1 and the int 1 before it frame a one-element list whose element is this 7;
        // ResolveOxid writes the same 1, 1, 7 sequence.
        out.writeUnsignedShort(7,
          decodeString(""), decodeString(""));
        out.endSection();
    }

    void writeRequestBody(NdrWriter out) throws IOException {
        if (debugLogging) {
            Log.log(Log.LEVEL_DEBUG, decodeString(""));
            writeLegacyRequest(out);
            return;
        }

        out.beginSection(decodeString(""));

        writeRequest(out);

        // the CLSID to activate
        out.writeUuid(clsid, decodeString(""));

        out.writeUnsignedInt(0L, decodeString(""), decodeString(""));
        out.writeUnsignedInt(0L, decodeString(""), decodeString(""));

        AuthHandler handler = AuthHandler.getCurrent();
        out.writeUnsignedInt(
          (handler == null || handler instanceof NullAuth
           ? 1
           : handler.getAuthnLevel()),
          decodeString(""),
          decodeString(""));
        out.writeUnsignedInt(0L, decodeString(""),
          decodeString(""));
        out.writeUnsignedInt(1L,
          decodeString(""),
          decodeString(""));
        // The only value in this layout that is taken from the writer rather than from a field or
        // a constant.
        out.writeUnsignedInt(out.nextCallIdValue(),
          decodeString(""),
          decodeString(""));
        out.writeUnsignedInt(1L,
          decodeString(""),
          decodeString(""));
        out.writeUuid(iid,
          decodeString(""));

        out.writeUnsignedShort(1,
          decodeString(""), decodeString(""));
        out.writeUnsignedInt(1L,
          decodeString(""),
          decodeString(""));
        out.writeUnsignedInt(7L,
          decodeString(""),
          decodeString(""));

        out.endSection();
    }

    void readResponseBody(NdrReader in) throws IOException, AutomationException {
        in.beginSection(decodeString(""));

        readResponse(in);

        processId = in.readHyper(decodeString(""), decodeString(""));

        // the string bindings follow only behind a non-null referent
        if (in.readUnsignedInt(decodeString(""), decodeString("")) != 0L) {
            // An unsigned int between the non-null referent and the bindings is read and discarded
            // before Endpoint parses from the following position.
            in.readUnsignedInt(decodeString(""), decodeString(""));
            stringBindings = new Endpoint(in);
        }

        // The IPID is read whether or not bindings were present.
        ipid = in.readUuid(decodeString(""), decodeString(""));

        in.readUnsignedInt(decodeString(""), decodeString(""));

        in.beginSection(decodeString(""));
        versionMajor = in.readUnsignedShort(decodeString(""),
          decodeString(""));
        versionMinor = in.readUnsignedShort(decodeString(""),
          decodeString(""));

        Log.log(Log.LEVEL_DEBUG, decodeString("") +
                                versionMajor + "" + versionMinor);
        in.endSection();

        // Checked only after the version pair has been read, so a nonzero status throws with
        // processId, stringBindings and ipid already set from this reply while objRef stays null.
        long hresult = in.readUnsignedInt(decodeString(""), decodeString(""));
        if (hresult != 0L) {
            throw new AutomationException(hresult);
        }

        in.readUnsignedInt(decodeString(""), decodeString(""));
        in.readUnsignedInt(decodeString(""), decodeString(""));

        // Uses the two-argument StdObjRef constructor and skips the explicit 8-byte alignment that
        // QueryInterfaceRequest performs before its parse.
        objRef = new StdObjRef(false, in);
        in.readUnsignedInt(decodeString(""), decodeString(""));
        in.readUnsignedInt(decodeString(""), decodeString(""));
        in.endSection();
    }

    int getOpnum() {
        return 0;
    }

    /**
     * Position-keyed XOR with this class's five constants; applying it twice restores the input.
     */
    private static String decodeString(String s) {
        char chars[] = s.toCharArray();
        int l = chars.length;
        for (int i = 0; i < l; i++) {
            switch(i % 5) {
                case 0:
                    chars[i] ^= 0x1b;
                    break;
                case 1:
                    chars[i] ^= 0x60;
                    break;
                case 2:
                    chars[i] ^= 0x0a;
                    break;
                case 3:
                    chars[i] ^= 0x0c;
                    break;
                default:
                    chars[i] ^= 0x47;
            }
        }
        return new String(chars);
    }
}
