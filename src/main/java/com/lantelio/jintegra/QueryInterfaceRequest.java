/*
 * Asks a remote object, named by its IPID, for one more interface and keeps the object reference
 * that comes back. writeRequestBody writes the common header, the target IPID, the constants 30
 * and 1, and then a one-element interface list holding iid. readResponseBody reads the common
 * response, then either hex-dumps the remaining bytes and throws when no result is present, or
 * reads a status and a StdObjRef into objRef. getObjRef returns that reference, and getOpnum
 * reports 3.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * Queries an already-existing object (ipid) for another
 * interface (iid) and reads the resulting objref.
 */
class QueryInterfaceRequest extends Rpc {
    Uuid ipid, iid;
    StdObjRef objRef;

    /**
     * Retrieve the result objref.
     */
    StdObjRef getObjRef() {
        // Stays null until readResponseBody reads a present result with a zero status; a nonzero
        // status is only logged and leaves it null.
        return objRef;
    }

    /**
     * Request an interface (iid) on an already-existing object
     * on this endpoint (ipid).
     */
    QueryInterfaceRequest(Uuid ipid, Uuid iid) {
        this.ipid = ipid;
        this.iid = iid;
    }

    String getMethodName() {
        return decodeString("");
    }

    void writeRequestBody(NdrWriter out) throws IOException {
        out.beginSection(decodeString(""));
        writeRequest(out);

        // IPID of the object being queried
        out.writeUuid(ipid, decodeString(""));

        out.writeUnsignedInt(30L, decodeString(""), decodeString(""));

        out.writeUnsignedShort(1, decodeString(""), decodeString(""));

        out.beginSection(decodeString(""));

        // one requested interface
        out.writeUnsignedInt(1L, decodeString(""), decodeString(""));
        out.writeUuid(iid, decodeString(""));

        out.endSection();
        out.endSection();
    }

    void readResponseBody(NdrReader in) throws IOException {
        in.beginSection(decodeString(""));
        readResponse(in);
        in.beginSection(decodeString(""));

        // A zero here means there is no result; the following int gives how many bytes to dump, so
        // bytes 0x0a, 0x01 and 0x10 become "a 1 10 " in the logged message before a
        // RuntimeException is thrown.
        if (in.readUnsignedInt(decodeString(""), decodeString("")) == 0L) {
            // no result: collect the remaining bytes for the error report
            StringBuffer sb = new StringBuffer();

            int cIfs = in.readInt();

            int i = 0;
            // With flowFlag 0 the count is tested before every read, so a cIfs of 0 or less throws
            // at once without reading any bytes.
            boolean checkCount = Dispatch.flowFlag == 0;
            while (true) {
                if (checkCount) {
                    if (i >= cIfs) {
                        Log.logError(Messages.translate(Messages.NO_QI_RESULT, sb));
                        throw new RuntimeException(Messages.NO_QI_RESULTS_IN_RESPONSE);
                    }
                    checkCount = false;
                    continue;
                }

                int readByte = in.readByte(null, null);
                sb.append(Integer.toHexString(readByte) + " ");
                i++;
                checkCount = true;
            }
        }
        // A value of 1 marks a present result followed by its status; any other value skips
        // straight to closing the inner section.
        if (in.readUnsignedInt(decodeString(""), decodeString("")) == 1L) {
            long errorCode;
            if ((errorCode = in.readUnsignedInt(decodeString(""), decodeString(""))) != 0L) {
                Log.logError(decodeString("") + errorCode);
                return;
            }
            // Moves the reader to an 8-byte boundary before StdObjRef parses the reference.
            in.align(8);
            objRef = new StdObjRef(in);
            Log.log(Log.LEVEL_DEBUG, decodeString("") + objRef);
        }

        in.endSection();
        // A trailing unsigned int between the two section ends is read and discarded.
        in.readUnsignedInt(decodeString(""), decodeString(""));
        in.endSection();
    }

    int getOpnum() {
        return 3;
    }

    /**
     * Same position-keyed XOR as in the other request classes, with its own five constants;
     * running it twice returns the input.
     */
    private static String decodeString(String s) {
        char chars[] = s.toCharArray();
        int l = chars.length;
        for (int i = 0; i < l; i++) {
            switch(i % 5) {
                case 0:
                    chars[i] ^= 0x09;
                    break;
                case 1:
                    chars[i] ^= 0x39;
                    break;
                case 2:
                    chars[i] ^= 0x44;
                    break;
                case 3:
                    chars[i] ^= 0x5e;
                    break;
                default:
                    chars[i] ^= 0x25;
            }
        }
        return new String(chars);
    }
}
