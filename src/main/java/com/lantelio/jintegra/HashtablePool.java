package com.lantelio.jintegra;

import java.util.Hashtable;

/**
 * Pool of java.util.Hashtable objects.
 */
final class HashtablePool {

    static final int HASHTABLE_POOL_SIZE = 21;
    @SuppressWarnings({"unchecked" })
	static Hashtable[] pool = new Hashtable[HASHTABLE_POOL_SIZE];
    static boolean[] poolAvailable = new boolean[HASHTABLE_POOL_SIZE];

    static {
        for (int i = 0; i < HASHTABLE_POOL_SIZE; i++) {
            pool[i] = new Hashtable();
            poolAvailable[i] = true;
        }
    }

    /**
     * Pool index of the most recently handed out hashtable, or -1 if it was created outside the pool.
     */
    public static int hashindex;

    /**
     * Gets a hashtable from the pool.
     * @return the Hashtable
     */
    @SuppressWarnings({"unchecked" })
	public static Hashtable newHashtable() {
        for (int i = 0; i < HASHTABLE_POOL_SIZE; i++) {
            if (poolAvailable[i]) { // the value at i is available
                poolAvailable[i] = false;
                hashindex = i;
                return pool[i];
            }
        }
        // unable to locate an available Hashtable, so have to create one
        hashindex = -1;
        return new Hashtable();
    }

	/**
	 * Puts a used hashtable back into the pool.
	 * @param hashtable the hashtable to release
	 * @param hashIndex its pool index, or a negative value if it is not pooled
	 */
   @SuppressWarnings({"unchecked" })
   public static void releaseHashtable(Hashtable hashtable, int hashIndex) {
       if (hashIndex >= 0) {
           hashtable.clear();
           poolAvailable[hashIndex] = true;
       }
   }
}
