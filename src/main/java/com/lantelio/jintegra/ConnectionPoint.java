package com.lantelio.jintegra;

import java.io.IOException;

/**
 * An implementation of a DCOM ConnectionPoint.
 */

class ConnectionPoint
{
	
	/**
	 * The remote/local object reference.
	 */
	private StdObjRef objRef;
	
	static Class implClass;
	
	// true until the class has been registered
	private static boolean initialized = true;
	
	protected static synchronized void init4() {
		if (!initialized) return;
		try {
			if (implClass == null) implClass = loadClass(decode(""));
			PDUManagerImpl.registerLicensedClass(implClass);
			initialized = false;
		} catch (Exception ex) {
			// registration is retried on the next construction
		}
	}


	/**
	 * Creates a new ConnectionPoint.
	 * 
	 * @param ref Local or remote reference to the IConnectionPoint proxy.
	 */

	ConnectionPoint(StdObjRef ref)
		throws IOException
	{
		init4();
		objRef = ref;
	}
	
	void release(AuthInfo info)
	{
		objRef.release(info);
	}
	
	/**
	 * Advises an event listener to this ConnectionPoint.
	 * 
	 * @param impl The interface object.
	 * @param listener The event listener interface object.
	 *
	*/
	
	Long advise(Object impl, Object listener, AuthInfo info)
		throws IOException
	{
		Advise advise = new Advise(impl);
		objRef.invoke(advise, ComConstants.IID_ICONNECTION_POINT, info);
		Log.log(Log.LEVEL_DEBUG, decode("") + advise.getCookie() + decode("") + advise.status);

		ObjectProxy proxy = null;
		if (Dispatch.isNativeMode()) {
			NativeObjRef n = (NativeObjRef)advise.getObjRef();
            proxy = n.getProxy();
		} else {
			proxy = LicenseRegistry.proxyFor(advise.getObjRef().getObjectKey());
		}

		if (proxy == null)
			Log.warn(Messages.translate(Messages.CANNOT_FIND_OBJECT_PROXY,
				advise.getObjRef()));
		else
			proxy.setListener(listener);
		return new Long(advise.getCookie());
	}
				
	/**
	 * Unadvises an event listener from this ConnectionPoint.
	 * 
	 * @param cookie Cookie indicating the specific connection to be destroyed.
	 * @param impl The interface object.
	 *
	 */

	void unadvise(Long cookie, Object impl, AuthInfo info)
		throws IOException
	{			
		ObjectProxy proxy = null;
		if (Dispatch.isNativeMode()) {
			proxy = NativeObjectProxy.proxyFor(impl);
		} else {
			proxy = LicenseRegistry.proxyFor(impl);
		}
		
		if (proxy == null) {
			Log.warn(Messages.translate(Messages.ATTEMPT_TO_UNSUBSCRIBE_FROM_UNKNOWN_LISTENER, impl));
			return;
		}
		UnAdvise unadvise = new UnAdvise(cookie);
		objRef.invoke(unadvise, ComConstants.IID_ICONNECTION_POINT, info);

		proxy.setListener((Object) null);
	}
	
	/**
	 * Obtains a <I>RemoteRef</I> of this ConnectionPoint.
	 * @return RemoteRef of this ConnectionPoint.
	 *
	 */
	
	RemoteRef queryConnection(AuthInfo info)
		throws IOException
	{
		QueryInterface qi = new QueryInterface();
		objRef.invoke(qi, ComConstants.IID_ICONNECTION_POINT, info);
  		return new RemoteRef(qi.getResult(), info);  		
	}
	
    static Class loadClass(String name) {
        try{
            return Class.forName(name);
        }catch(ClassNotFoundException x){
            throw new NoClassDefFoundError(x.getMessage());
        }                                  
    }
    
	private static String decode(String m) {
		char[] chars = m.toCharArray();

		for (int i = 0; i < chars.length; i++) {
			int k;
			switch (i % 5) {
				case 0 : k = 23; break;
				case 1 : k = 63; break;
				case 2 : k = 88; break;
				case 3 : k = 31; break;
				default: k = 31; break;
			}
				
			chars[i] = (char)(chars[i] ^ k);
		}

		return new String(chars);
	}

}
