package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An implementation of a DCOM binding to the IConnectionPointContainer
 * interface.
 */

class ConnectionPointContainer
{
	/**
	 * The remote/local object reference.
	 */
	
	private StdObjRef objRef;
	
	/**
	 * A Hashtable of cached ConnectionPoint's.
	 */
	
	private Hashtable connectionPoints = new Hashtable();
					
	/**
	 * Creates a new ConnectionPointContainer for the specified COM object.
	 * 
	 * @param ref The local or remote reference of the COM object.
	 * @exception ClassCastException Indicates failure to support the
	 *	IConnectionPointContainer interface. 
	 * @exception IOException Potential IO failure.
	 */
	
	ConnectionPointContainer(StdObjRef ref, AuthInfo info)
		throws IOException
	{
		
		if ((objRef = ref.queryInterface(ComConstants.IID_ICONNECTION_POINT_CONTAINER, info)) == null)
			throw new ClassCastException(Messages.REMOTE_COM_OBJECT_NOT_SUPPORT_ICONNECTION_POINT_CONTAINER);
	}
	
	public void release(AuthInfo info)
	{
		objRef.release(info);
		objRef = null;

		for (Enumeration e = connectionPoints.elements(); 
			e.hasMoreElements(); ) {
			((ConnectionPoint)e.nextElement()).release(info);
		}
		
		connectionPoints.clear();
		connectionPoints = null;
	}

/**
 * Finalization. Logs and drops the object reference and the cached
 * ConnectionPoint's.
 */

protected void finalize() throws Throwable 
{
	Log.log(Log.LEVEL_DEBUG, decode(""));
	
	super.finalize();
	objRef = null;
	
	if (connectionPoints != null) {
		connectionPoints.clear();
		connectionPoints = null;
	}
}
	
	/**
	 * Finds the ConnectionPoint object that matches the specified IID of 
	 * the event dispatcher interface.
	 * 
	 * @param iid IID of the approprate event interface.
	 * @return ConnectionPoint that is joined to the supplied IID.
	 */
	
	ConnectionPoint findConnectionPoint(Uuid iid, AuthInfo info)
		throws IOException
	{
		ConnectionPoint point = (ConnectionPoint)connectionPoints.get(iid);
		
		if (point != null)
			return point;
						
		FindConnectionPoint find = new FindConnectionPoint(iid);		
		objRef.invoke(find, ComConstants.IID_ICONNECTION_POINT_CONTAINER, info);
		StdObjRef std = find.getConnectionPoint();

		point = new ConnectionPoint(std);
		connectionPoints.put(iid, point);
		
		return point;
	}
	
	private static String decode(String m) {
		char[] chars = m.toCharArray();

		for (int i = 0; i < chars.length; i++) {
			int k;
			switch (i % 5) {
				case 0 : k = 109; break;
				case 1 : k = 112; break;
				case 2 : k = 17; break;
				case 3 : k = 54; break;
				default: k = 100; break;
			}
				
			chars[i] = (char)(chars[i] ^ k);
		}

		return new String(chars);
	}

}
