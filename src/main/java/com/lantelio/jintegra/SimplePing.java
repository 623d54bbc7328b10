/*
 * Sends the 64-bit ping set id as the entire request body and expects an empty reply body, so
 * readResponseBody consumes nothing. Like ResolveOxid, it writes no common header through
 * writeRequest. getOpnum reports 1.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * Pings the server for the given ping set.
 */
class SimplePing extends Rpc {
    long pingSetId;

    SimplePing(long pingSetId) {
        this.pingSetId = pingSetId;
    }

    String getMethodName() { return decodeString(""); }

    void writeRequestBody(NdrWriter out) throws IOException {
        out.beginSection(decodeString(""));
        out.writeHyper(pingSetId, decodeString(""), decodeString(""));
        out.endSection();
    }

    // the response carries nothing to read
    void readResponseBody(NdrReader in) throws IOException {
    }

    int getOpnum() { return 1; }

    /**
     * XORs each character with a constant chosen by its index mod 5; running it twice gives back
     * the input.
     */
    private static String decodeString(String s) {
        char chars[] = s.toCharArray();
        int l = chars.length;
        for (int i = 0; i < l; i++) {
            switch(i % 5) {
                case 0:
                    chars[i] ^= 0x36;
                    break;
                case 1:
                    chars[i] ^= 0x62;
                    break;
                case 2:
                    chars[i] ^= 0x10;
                    break;
                case 3:
                    chars[i] ^= 0x19;
                    break;
                default:
                    chars[i] ^= 0x0f;
            }
        }
        return new String(chars);
    }
}
