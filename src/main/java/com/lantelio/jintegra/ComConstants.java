/*
 * Holds the timing constants for keep-alive pongs and orphan detection, a set of Uuid constants
 * built at class load from strings passed through decode, a table giving display names for most of
 * those Uuids, and a list of Uuids treated as unsupported. The static fields are initialised in
 * source order before the static block runs, so the block can use every Uuid as a table key or
 * list entry. nameOf turns a Uuid, or its string form, into a readable label, and isUnsupported
 * tests membership in the unsupported list.
 */
package com.lantelio.jintegra;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Constants exclusively used by this package.
 */

class ComConstants 
{ 
	/**
	 * Evaluates to 120000 ms, one pong every two minutes.
	 */
	public static final 
		long PONG_SLEEP_INTERVAL_MILLIS = 2*60*1000; // 2 minutes
		
	// orphan timeout is 6 minutes (3 pongs = 1 timeout)	
	public static final int ORPHAN_TIMEOUT_MINUTES = 6;
	
	/**
	 * Evaluates to 360000 ms, three pong intervals, so an object that misses three pongs in a row
	 * is treated as orphaned; the product is computed in int arithmetic and fits before widening
	 * to long.
	 */
	public static final 
		long ORPHAN_TIMEOUT_MILLIS = ORPHAN_TIMEOUT_MINUTES*60*1000;

	/**
	 * Each Uuid constant gets its text from decode when the class is initialised, so the
	 * identifier text exists only at run time.
	 */
	public static final Uuid IID_IDISPATCH = new Uuid(decode(""));
	public static final Uuid IID_IDISPATCH_EX = new Uuid(decode("")); 
	public static final Uuid IID_IUNKNOWN = new Uuid(decode(""));
	
	public static final Uuid ERROR_HANDLER_CLSID = new Uuid(decode(""));
	
	public static final Uuid RECORD_HANDLER_CLSID = new Uuid(decode(""));
	public static final Uuid RECORD_HANDLER_CLSID2 = new Uuid(decode(""));
	public static final Uuid NULL_UUID = new Uuid(decode(""));
	public static final Uuid ERR_UUID1 = new Uuid(decode(""));
	public static final Uuid ERR_UUID2 = new Uuid(decode(""));
	public static final Uuid ERR_UUID3 = new Uuid(decode("")); 
	public static final Uuid IID_IREM_UNKNOWN = new Uuid(decode(""));
	
	public static final Uuid IID_ISUPPORT_ERROR_INFO = new Uuid(decode(""));
	public static final Uuid IID_IPROVIDE_CLASS_INFO = new Uuid(decode(""));
	public static final Uuid IID_ICONNECTION_POINT_CONTAINER = new Uuid(decode(""));
	public static final Uuid IID_ICONNECTION_POINT = new Uuid(decode(""));
	public static final Uuid IID_IENUM_CONNECTIONS = new Uuid(decode(""));
	public static final Uuid IID_ITYPE_INFO = new Uuid(decode(""));
	public static final Uuid IID_ISOMETHING = new Uuid(decode(""));
	public static final Uuid IID_VB_COLLECTION = new Uuid(decode(""));
	public static final Uuid IID_IENUM_VARIANT = new Uuid(decode(""));
	public static final Uuid IID_IOXID_RESOLVER = new Uuid(decode(""));
	public static final Uuid IID_IREMOTE_ACTIVATION = new Uuid(decode(""));
	public static final Uuid ACTIVATOR_IPID = new Uuid(decode(""));
	public static final Uuid IID_IOBJECT_CONTEXT = new Uuid(decode(""));
	public static final Uuid IID_IGET_CONTEXT_PROPERTIES = new Uuid(decode(""));
	public static final Uuid IID_IENUM_NAMES = new Uuid(decode(""));
	public static final Uuid IID_ISECURITY_PROPERTY = new Uuid(decode(""));
	public static final Uuid IID_IOBJECT_CONTROL = new Uuid(decode(""));
	public static final Uuid IID_IOBJECT_CONTEXT_ACTIVITY = new Uuid(decode(""));
	public static final Uuid IID_IMTS_EVENTS = new Uuid(decode(""));
	public static final Uuid IID_IMTS_EVENT_INFO = new Uuid(decode(""));
	public static final Uuid IID_IEVENT_MONIKER = new Uuid(decode(""));
	public static final Uuid IID_IMTS_LOCATER = new Uuid(decode(""));
	public static final Uuid IID_IPERSIST_PROPERTY_BAG = new Uuid(decode(""));
	public static final Uuid IID_IPERSIST_STREAM_INIT = new Uuid(decode(""));

	/**
	 * Lookups here depend on Uuid's equals and hashCode, because callers pass new Uuid instances
	 * rather than these exact constants.
	 */
	public static Hashtable uuidsToNames;
	public static Vector iidsWeDontSupport;
	
	static {
		uuidsToNames = new Hashtable();
		uuidsToNames.put(IID_IDISPATCH, decode(""));
		uuidsToNames.put(IID_IDISPATCH_EX, decode(""));
		uuidsToNames.put(IID_IUNKNOWN, decode(""));
		uuidsToNames.put(IID_ISUPPORT_ERROR_INFO, decode(""));
		uuidsToNames.put(IID_IPROVIDE_CLASS_INFO, decode(""));
		uuidsToNames.put(IID_ICONNECTION_POINT_CONTAINER, decode(""));
		uuidsToNames.put(IID_ICONNECTION_POINT, decode(""));
		uuidsToNames.put(IID_IENUM_CONNECTIONS, decode(""));
		uuidsToNames.put(IID_IENUM_CONNECTIONS, decode(""));
		uuidsToNames.put(IID_ITYPE_INFO, decode(""));
		uuidsToNames.put(IID_VB_COLLECTION, decode(""));
		uuidsToNames.put(IID_IENUM_VARIANT, decode(""));
		uuidsToNames.put(IID_IOBJECT_CONTEXT, decode(""));
		uuidsToNames.put(IID_IGET_CONTEXT_PROPERTIES, decode(""));
		uuidsToNames.put(IID_IENUM_NAMES, decode(""));
		uuidsToNames.put(IID_ISECURITY_PROPERTY, decode(""));
		uuidsToNames.put(IID_IOBJECT_CONTROL, decode(""));
		uuidsToNames.put(IID_IOBJECT_CONTEXT_ACTIVITY, decode(""));
		uuidsToNames.put(IID_IMTS_EVENTS, decode(""));
		uuidsToNames.put(IID_IMTS_EVENT_INFO, decode(""));
		uuidsToNames.put(IID_IEVENT_MONIKER, decode(""));
		uuidsToNames.put(IID_IMTS_LOCATER, decode(""));
		uuidsToNames.put(IID_IPERSIST_PROPERTY_BAG, decode(""));
		uuidsToNames.put(IID_IPERSIST_STREAM_INIT, decode(""));
		
		// Built after the name table; contains on this Vector compares with equals.
		iidsWeDontSupport = new Vector();
		iidsWeDontSupport.addElement(IID_IPERSIST_PROPERTY_BAG);
		iidsWeDontSupport.addElement(IID_IPERSIST_STREAM_INIT);
		iidsWeDontSupport.addElement(IID_IDISPATCH_EX);	
		iidsWeDontSupport.addElement(IID_IPROVIDE_CLASS_INFO);
		
	}
  
  
  /**
   * Return a string description of this uuid (or the uuid
   * itself if there is no name for it).
   * @return a string description of this uuid (or the uuid
   * itself if there is no name for it).
   */
  static String nameOf(String uuid) {
  	// Converts the string form to a Uuid so that it can match the Uuid keys of the name table.
  	Uuid u = new Uuid(uuid);
  	return nameOf(u);
  }
  
  static String nameOf(Uuid uuid) {
    // Hashtable.get throws NullPointerException for a null key, so the caller must supply a Uuid.
    Object name = uuidsToNames.get(uuid);
    // Unknown identifiers fall back to the Uuid's own text, so the result is never null.
    if (name == null) return uuid.toString();
    else return name.toString();
  }

	/**
	 * Runs a linear search of the four-entry list using equals.
	 */
	static boolean isUnsupported(Uuid uuid) {
  	if(iidsWeDontSupport.contains(uuid)) return true;
  	
  	return false;
  }
  
	/**
	 * Flips each character with XOR against a key that repeats every five positions, so index 7
	 * uses key 115 because 7 % 5 is 2; applying the same key a second time restores the input.
	 */
	private static String decode(String m) {
		char[] chars = m.toCharArray();

		for (int i = 0; i < chars.length; i++) {
			int k;
			switch (i % 5) {
				case 0 : k = 31; break;
				case 1 : k = 99; break;
				case 2 : k = 115; break;
				case 3 : k = 19; break;
				default: k = 15; break;
			}
				
			chars[i] = (char)(chars[i] ^ k);
		}

		return new String(chars);
	}

}
