/*
 * Builds a call that drops reference counts on several interface pointers at once, using a
 * Hashtable of IPID to RefCount that the caller supplies or that the second constructor builds for
 * one IPID. writeRequestBody writes the common header through writeRequest, then the entry count
 * twice (first as an unsigned short, then as an unsigned int), then one fixed-size entry per key.
 * readResponseBody reads only the common response inside its own section, and getOpnum reports 5.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Releases references on a set of interfaces, keyed by IPID.
 */
class BatchRelease extends Rpc {
    /**
     * The constructor stores the caller's table itself, so entries the caller adds or changes
     * before the body is written are the ones sent.
     */
    Hashtable refCounts;

    BatchRelease(Hashtable refCounts) {
        this.refCounts = refCounts;
    }

    BatchRelease(Uuid ipid, int refs) {
        refCounts = new Hashtable();
        refCounts.put(ipid, new RefCount(refs));
    }

    String getMethodName() {
        return decodeString("");
    }

    void writeRequestBody(NdrWriter out) throws IOException {
        // Copied once so that the loop's start state and its exit test see the same value.
        int flowFlag = Dispatch.flowFlag;

        out.beginSection(decodeString(""));

        writeRequest(out);

        // The count comes from the table size, so an empty table writes 0 in both count fields and
        // no entries; a Hashtable cannot hold duplicate keys, so each IPID appears once.
        int iints = refCounts.size();
        out.writeUnsignedShort(iints, decodeString(""),
                           decodeString(""));
        out.writeUnsignedInt(iints,
                      decodeString(""), decodeString(""));

        out.beginSection(decodeString(""));
        Log.log(Log.LEVEL_DEBUG, decodeString("") + iints + decodeString(""));

        // one entry per IPID: IPID, public refs, private refs (always 0)
        Enumeration e = refCounts.keys();
        // checkNext true means the next pass tests for more keys, and false means it fetches one;
        // with flowFlag 0 and two IPIDs A and B the passes run check, write A, check, write B,
        // check, then close both sections and return.
        boolean checkNext = flowFlag == 0;
        while (true) {
            Object next;
            if (checkNext) {
                if (e.hasMoreElements()) {
                    checkNext = false;
                    continue;
                }
                out.endSection();
                next = out;
                if (flowFlag == 0) {
                    out.endSection();
                    return;
                }
            } else {
                next = e.nextElement();
            }

            Uuid ipid = (Uuid) next;
            // Hashtable holds no null values, so every enumerated key finds its entry, and that
            // entry must be a RefCount for the cast to succeed.
            RefCount refCount = (RefCount) refCounts.get(ipid);
            int refsPut = refCount.count;

            Log.log(Log.LEVEL_DEBUG, decodeString("") + refsPut +
            decodeString("") + ipid);

            out.writeUuid(ipid, decodeString(""));
            // cPublicRefs, cPrivateRefs
            out.writeUnsignedInt(refsPut,
            decodeString(""), decodeString(""));
            out.writeUnsignedInt(0L,
            decodeString(""), decodeString(""));
            checkNext = true;
        }
    }

    void readResponseBody(NdrReader in) throws IOException {
            in.beginSection(decodeString(""));
            readResponse(in);
        in.endSection();
        }

            int getOpnum() {
            return 5;
        }

        /**
         * XORs each character with one of five constants picked by index mod 5; for example, index
         * 7 uses the third constant, 0x6c. Applying the routine twice restores the input.
         */
        private static String decodeString(String s) {
            char chars[] = s.toCharArray();
            int l = chars.length;
            for (int i = 0; i < l; i++) {
            switch(i % 5) {
            case 0:
                    chars[i] ^= 0x71;
                    break;
                case 1:
                    chars[i] ^= 0x50;
                    break;
                case 2:
                    chars[i] ^= 0x6c;
                    break;
                case 3:
                    chars[i] ^= 0x4f;
                    break;
                default:
                    chars[i] ^= 0x48;
                    break;
            }
        }
        return new String(chars);
    }
}
