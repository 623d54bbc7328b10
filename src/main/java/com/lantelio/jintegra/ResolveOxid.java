/*
 * Resolves an OXID to the string bindings and IPID needed to reach it. writeRequestBody writes the
 * 64-bit oxid followed by the same one-element list holding 7 that RemoteActivation ends with.
 * readResponseBody throws if the bindings pointer is null; otherwise it parses an Endpoint, the
 * IPID and a version pair that it discards. Like SimplePing, and unlike the other requests, it
 * calls neither writeRequest nor readResponse. getOpnum reports 4.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * Resolves an OXID and makes the returned string bindings and
 * IPID available through getStringBindings() and getIpid().
 */
class ResolveOxid extends Rpc {
    /**
     * Set by the constructor and written as a hyper, that is, all 64 bits.
     */
    long oxid;
    private Uuid ipid;
    private Endpoint stringBindings;

    String getMethodName() { return decodeString(""); }
    Uuid getIpid() { return ipid; }
    Endpoint getStringBindings() { return stringBindings; }

    ResolveOxid(long oxid) {this.oxid = oxid;}

    void writeRequestBody(NdrWriter out) throws IOException {
        out.beginSection(decodeString(""));
        out.writeHyper(oxid, decodeString(""), decodeString(""));
        out.writeUnsignedShort(1, decodeString(""), decodeString(""));
        out.writeUnsignedInt(1L, decodeString(""),decodeString(""));
          out.writeUnsignedShort(7, decodeString(""), decodeString(""));
        out.endSection();
    }

    void readResponseBody(NdrReader in) throws IOException {
        in.beginSection(decodeString(""));
        // a null referent means no string bindings were returned
        if (in.readUnsignedInt(decodeString(""),decodeString("")) == 0L) {
            // Thrown before any field is set, so stringBindings and ipid stay null.
            throw new RuntimeException(Messages.IOXID_RESOLVER_NO_DUAL_STRING_ARRAY);
        }
        in.readUnsignedInt(decodeString(""), decodeString(""));
        stringBindings = new Endpoint(in);

        ipid = in.readUuid(decodeString(""), decodeString(""));
        in.readUnsignedInt(decodeString(""),decodeString(""));
        in.beginSection(decodeString(""));
        // The version pair is read only to advance the reader, and both values are dropped.
        in.readUnsignedShort(decodeString(""),
decodeString(""));
        in.readUnsignedShort(decodeString(""),
      decodeString(""));
        in.endSection();

            // The final unsigned int is read and discarded inside the outer section.
            in.readUnsignedInt(decodeString(""),decodeString(""));
        in.endSection();
    }

    int getOpnum() { return 4; }
    /**
     * Position-keyed XOR with this class's constants; a second application restores the input.
     */
    private static String decodeString(String s) {
        char chars[] = s.toCharArray();
        int l = chars.length;
        for (int i = 0; i < l; i++) {
            switch(i % 5) {
                case 0:
                    chars[i] ^= 0x50;
                    break;
                case 1:
                    chars[i] ^= 0x06;
                    break;
                case 2:
                    chars[i] ^= 0x70;
                    break;
                case 3:
                    chars[i] ^= 0x02;
                    break;
                default:
                    chars[i] ^= 0x0c;
            }
        }
        return new String(chars);
    }
}
