package com.lantelio.jintegra;

class ActiveClientTracker implements Unreferenced {

	static private Integer activeCount = new Integer(0);
	static private Object lock = new Object();
	static private ActiveClientTracker instance = null;

   static{
	  // we want to be informed when the client from this machine has completely unreferenced all objects
	   instance = new ActiveClientTracker();
	   Cleaner.addUnreferencedListener(instance);
   }

	// do not allow anyone else to instantiate
	private ActiveClientTracker()
	{
	}

	/**
	* Listen for end of client session
	*/
	public void objectUnreferenced(Object obj) {
		String objName = obj.getClass().getName();
		if (!objName.startsWith(decryptString("")))
			{
			removeConnection();
		}
	}

	/*
	 * Return the number of objects active at this point in time
	 */
	protected static int getCurrenyActiveObjects(){
		synchronized(lock){
			return activeCount.intValue();
		}
	}

	/*
	 * Test whether the number of current connections will allow a new connection
	 * @param maxNoClients maximum number of clients allowed.
	 * @return true if the client is allow, otherwise false
	 */
	protected static boolean canIAllowClient(int maxNoClients) {
		synchronized(lock){
			boolean ret = false;
			try {
				int current = activeCount.intValue();
				if (current < maxNoClients){
					current++;
					activeCount = new Integer(current);
					ret = true;
				} else {
					current++;
					activeCount = new Integer(current);
					ret = false;
				}

			} catch (Exception e) {
				return false;
			}
			return ret;
		}
	}

	/**
	 * Remove a Connection
	 */
	protected static void removeConnection() {

		synchronized(lock){
			try {
				int current = activeCount.intValue();
				current--;
				if (current>=0)
					activeCount = new Integer(current);
			} catch (Exception e) {
			}
		}
	}

	private static String decryptString(String s) {
		char[] charArray = s.toCharArray();
		int len = charArray.length;
		for(int i = 0; i < len; i++) {
			charArray[i] = (char)(charArray[i]^((i%5==0)?38:(i%5==1)?96:(i%5==2)?101:((i%5==3)?127:103)));
		}
		return new String(charArray);
	}
}
