package com.lantelio.jintegra;

import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Tracks per-thread UUIDs and the causality ids recorded under each UUID.
 */
final class CausalityTracker {
    // thread -> uuid map
    private static Hashtable threadUuids = new Hashtable();

    // uuid -> list of causality ids (uuid can have multiple outstanding ids)
    private static Hashtable causalityVectors = new Hashtable();

    static void dumpStats(PrintStream out) {
        out.println(decryptString("")
                + threadUuids.size());
        out.println(decryptString("")
                + causalityVectors.size());
    }

    /***************************************************************************
     * Book-keeping methods
     **************************************************************************/

    static synchronized Uuid acquireUuid(long causalityId, String className) {
        // No causality id: hand out a fresh Uuid
        if (causalityId == 0) {
            return new Uuid(); // transient Uuid
        }

        // Get UUID assigned to the calling thread
        Thread thread = Thread.currentThread();
        Uuid uuid = (Uuid) threadUuids.get(thread);

        // No UUID assigned to this thread yet: create one with its own
        // causality list (it is not bound to the thread)
        if (uuid == null) {
            uuid = new Uuid();
            Vector causalityVector = new Vector();

            causalityVector.addElement(new Long(causalityId));
            causalityVectors.put(uuid, causalityVector);

            Log.log(Log.LEVEL_DEBUG, decryptString("")
                        + uuid + decryptString("")
                        + thread + decryptString("") + causalityId + decryptString("") + className);
            return uuid;
        }

        Vector causalityVector = (Vector) causalityVectors.get(uuid);

        if (causalityVector == null) {
            causalityVector = new Vector();
            causalityVectors.put(uuid, causalityVector);
        }

        causalityVector.addElement(new Long(causalityId));

        Log.log(Log.LEVEL_DEBUG, decryptString("")
                + uuid + decryptString("") + thread + decryptString("")
                + causalityId + decryptString("") + causalityVector.size() + decryptString("")
                + className);

        return uuid;
    }

    // Removes a causality ID from the list kept for the uuid passed in
    static synchronized void releaseCausality(long causalityId, String className, Uuid uuid) {
        if (causalityId == 0) {
            return;
        }

        Vector causalityVector = (Vector) causalityVectors.get(uuid);

        if (causalityVector == null) {
            Log.logWarning(Messages.translate(Messages.CLEAR_CAUSALITY_ID_AFTER_OUTBOUND_REQUEST_TO, Long.toString(causalityId), className));
            return;
        }

        causalityVector.removeElement(new Long(causalityId));

        // Last causality gone: remove the UUID reference too
        if (causalityVector.size() == 0) {
            causalityVectors.remove(uuid);
        }

        Log.log(Log.LEVEL_DEBUG, decryptString("")
                + uuid + decryptString("") + Thread.currentThread()
                + decryptString("")
                + causalityId + decryptString("") + causalityVector.size() + decryptString("")
                + className);
    }

    static Uuid currentUuid() {
        return (Uuid) threadUuids.get(Thread.currentThread());
    }

    static synchronized boolean containsCausality(Long causalityId) {
        // Get UUID assigned to the calling thread (could be null!)
        Uuid callerUuid = (Uuid) threadUuids.get(Thread.currentThread());

        if (callerUuid == null) {
            return false;
        }

        Vector causalityVector = (Vector) causalityVectors.get(callerUuid);

        return causalityVector != null && causalityVector.contains(causalityId);
    }

    static synchronized void setUuid(Uuid uuid) {
        // Set a UUID on this thread
        threadUuids.put(Thread.currentThread(), uuid);
        Log.log(Log.LEVEL_DEBUG, decryptString("")
                + uuid + decryptString("")
                + Thread.currentThread());
    }

    static synchronized void clearUuid() {
        threadUuids.remove(Thread.currentThread());

        Log.log(Log.LEVEL_DEBUG, decryptString("")
                + Thread.currentThread());
    }

        private static String decryptString(String encryptedText) {
    char[] text = encryptedText.toCharArray();
    int length = text.length;
    
    for (int index = 0; index < length; index++) {
      int keyChar = index % 5;
      text[index] ^= keyChar == 0 ? 3 :
                     keyChar == 1 ? 55 :
                     keyChar == 2 ? 111 :
                     keyChar == 3 ? 127 : 6;
    }
    return new String(text);
  }
}
