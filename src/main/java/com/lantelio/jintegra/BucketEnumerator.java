/*
 * Walks a bucket array of chained hash entries from the last bucket down to the first, returning
 * each entry's key or its value according to the flag fixed at construction. hasMoreElements and
 * nextElement share the index and nextEntry cursor, so hasMoreElements may move to the next
 * non-empty bucket and leave its head in nextEntry for nextElement to return.
 */
package com.lantelio.jintegra;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class BucketEnumerator implements Enumeration {

    boolean returnKeys;
    int index;
    HashEntry[] buckets;
    HashEntry nextEntry;

    BucketEnumerator(HashEntry[] buckets, boolean returnKeys) {
        this.buckets = buckets;
        this.returnKeys = returnKeys;
        // Starting at buckets.length lets the post-decrement in both scan loops visit indexes
        // length-1 down to 0; with an empty array the first test fails at once and nothing is
        // returned.
        this.index = buckets.length;

    }

    public boolean hasMoreElements() {
        if (nextEntry != null)
            return true;

        // Once index reaches 0 this test fails and decrements it below zero, so later calls keep
        // failing without reading the array.
        while (index-- > 0)
            if ((nextEntry = buckets[index]) != null)
                return true;

        return false;
    }

    public Object nextElement() {

        if (nextEntry == null)
            while (index-- > 0)
                if ((nextEntry = buckets[index]) != null)
                    break;

        if (nextEntry != null) {
            HashEntry entryToReturn = nextEntry;
            // Following next returns the rest of this bucket's chain before scanning resumes; a
            // bucket holding A then B yields A, then B, then the scan continues at index-1.
            nextEntry = entryToReturn.next;
            return returnKeys ? entryToReturn.key : entryToReturn.value;
        }

		// Reached only when every bucket has been scanned and no entry is pending.
		throw new NoSuchElementException(decodeString(""));
    }

    /**
     * Decodes an obfuscated string literal.
     */
	private static String decodeString(String str)
	{
	    char[] ca = str.toCharArray();
	    char k;
	    for (int i = 0, len = ca.length; i<len; ++i)
	    {
	        switch (i%5)
	        {
	            case 0 :
	                k = 40;
	                break;
	            case 1 :
	                k = 73;
	                break;
	            case 2 :
	                k = 108;
	                break;
	            case 3 :
	                k = 79;
	                break;
	            default :
	                k = 127;
	                break;
	        }
	        ca[i] ^= k;
	    }
	    return new String(ca);
	}

}
