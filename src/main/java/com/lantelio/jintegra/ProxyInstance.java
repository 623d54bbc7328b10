/*
 * Exposes one Java object to COM clients over NDR-encoded calls, routing each incoming call by the
 * IPID it targets. The constructors register fixed IPIDs and an object id with LicenseRegistry,
 * and queryInterface hands out object references that add to refCount. invokeOnIpid sends
 * IDispatch, connection-point-container, connection-point, error-info and enumerator IPIDs to
 * their own handlers, and anything else to invokeMethod through the interfaces table. addRef and
 * release keep the count, and a release to exactly zero runs cleanup, which unregisters every IPID
 * and drops the target. getRemainingTime lets a caller expire instances that have sat idle too
 * long.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

final class ProxyInstance extends ObjectProxy
{
	/**
	 * Maps each IPID handed out by queryInterface or registerInterface to its InterfaceDesc;
	 * invokeMethod resolves calls through it, and cleanup unregisters every key.
	 */
	private Hashtable                interfaces = new Hashtable();		// Contains InterfaceDescs
	/**
	 * findConnectionPoint puts each new ConnectionPointProxy both here, keyed on its IPID for
	 * routing in invokeOnIpid, and in connectionPointsByIid, keyed on the interface IID for reuse.
	 */
	private Hashtable               connectionPoints = new Hashtable();	// Connection point proxies, keyed on IPIDs
	/**
	 * Seeded from the clock so ids differ between runs; the first constructor reads and increments
	 * it only while holding idLock.
	 */
	private static long              nextObjectId = System.currentTimeMillis();
	/**
	 * Guards both instanceCounter and nextObjectId, so two threads constructing at once never get
	 * the same number.
	 */
	private static Object            idLock = new Object();
	/**
	 * Handed out for both IDispatch and IUnknown queries and by getStdObjRef, so every default
	 * reference lands on handleDispatchCall.
	 */
	private Uuid                    dispatchIpid = new Uuid();
	private Uuid                    containerIpid = new Uuid();
	private Uuid					errorInfoIpid = new Uuid();
	private Uuid					optionalIpid = new Uuid();
	private Uuid					extraIpid = new Uuid();
	private Uuid                    enumConnectionsIpid = new Uuid();
	private long                    objectId;
	/**
	 * References held on this proxy, changed only inside the synchronized addRef and release;
	 * cleanup runs only when release brings it to exactly zero.
	 */
	long refCount = 0;
	/**
	 * Refreshed by touch; getRemainingTime measures idle time from this value.
	 */
	private long                 lastAccessTime = System.currentTimeMillis();   
	int instanceNumber;
	static volatile int instanceCounter = 0;
	Throwable lastError = null;
	
	/**
	 * Adds count and clears countZeroTime to 0 unless it holds -1, which is left as is, so new
	 * references cancel a pending delayed-release deadline.
	 */
	synchronized void addRef(int count) {
		refCount += count;
		if (countZeroTime != -1) countZeroTime = 0;
		Log.log(Log.LEVEL_DEBUG, decodeString("") + refCount + decodeString("") + this);
	}

	/**
	 * Subtracts count and runs cleanup only when the result is exactly 0; a count driven below
	 * zero does not trigger it. When the count lands on 1 and releaseDelay is set, a deadline of
	 * now plus releaseDelay is stored. Example: the first constructor with a nonzero releaseDelay
	 * leaves refCount at 2, so one client release drops it to 1 and arms the deadline.
	 */
	synchronized void release(long count) {
		refCount -= count;
		Log.log(Log.LEVEL_DEBUG, decodeString("") + refCount + decodeString("") + this);
		if (refCount == 0) {
			Log.log(Log.LEVEL_DEBUG, this + decodeString(""));
			cleanup();
			// After cleanup the method returns when controlFlag is 0; otherwise it reaches the
			// deadline test, which cannot match with refCount at 0.
			if (Dispatch.controlFlag == 0) return;
		}
		if (countZeroTime != -1 && refCount == 1 && releaseDelay != 0) {
			countZeroTime = System.currentTimeMillis() + releaseDelay;	
		}
	}

	/**
	 * Returns milliseconds until this proxy should be checked again. A released proxy reports a
	 * fixed 120000. An idle limit of 0 gives 0. A proxy idle past the limit has all its references
	 * released, which runs cleanup, and then also reports 120000. Example: limit 10 minutes and
	 * last access 4 minutes ago gives 600000 minus 240000, which is 360000.
	 */
	synchronized long getRemainingTime(long currentTime) {
		if (refCount == 0) return 2 * 60 * 1000; // 2 minutes 
		Log.log(Log.LEVEL_DEBUG, this + decodeString("") + (currentTime - lastAccessTime) / 1000 + decodeString(""));		
		if (RuntimeConfig.getIdleReleaseMinutes() == 0) return 0;
		if (lastAccessTime < currentTime - RuntimeConfig.getIdleReleaseMinutes() * 60 * 1000) {			
			Log.log(Log.LEVEL_WARN, this + decodeString("") + RuntimeConfig.getIdleReleaseMinutes() + decodeString(""));
			// Releasing the whole count at once takes refCount to exactly zero, which is what
			// makes release call cleanup.
			release(refCount);		
			return 2 * 60 * 1000; // 2 minutes
		}
		return lastAccessTime + RuntimeConfig.getIdleReleaseMinutes() * 60 * 1000 - currentTime;
	}

	/**
	 * Undoes the registrations made by the constructors, queryInterface and findConnectionPoint,
	 * then unregisters the object id and target, notifies UnreferencedNotifier and nulls target
	 * and peer. Any call routed here afterwards finds no target.
	 */
	private void cleanup() {
		if (dispatchIpid != null) LicenseRegistry.unregisterIpid(dispatchIpid);		
		if (containerIpid != null) LicenseRegistry.unregisterIpid(containerIpid);		
		if (errorInfoIpid != null) LicenseRegistry.unregisterIpid(errorInfoIpid);				
		if (optionalIpid != null) LicenseRegistry.unregisterIpid(optionalIpid);
		if (extraIpid != null) LicenseRegistry.unregisterIpid(extraIpid);					
		if (enumConnectionsIpid != null) {
			LicenseRegistry.unregisterIpid(enumConnectionsIpid);
			// An enumerator target is told which enumerator IPID is going away, besides having
			// that IPID unregistered.
			if (target instanceof ConnectionEnumerator) {
				((ConnectionEnumerator) target).release(enumConnectionsIpid);
			}													
		}
		if (interfaces != null) {
			for (Enumeration e = interfaces.keys(); e.hasMoreElements(); ) {
				Uuid ipid = (Uuid) e.nextElement();
				LicenseRegistry.unregisterIpid(ipid);				
			}
		}
		
		// Entries are removed from the table while their IPIDs are unregistered, so the connection
		// points are emptied as well as made unreachable.
		if (connectionPoints != null) {
			for (Enumeration e = connectionPoints.keys(); e.hasMoreElements(); ) {
				Uuid ipid = (Uuid) e.nextElement();
				connectionPoints.remove(ipid);
				LicenseRegistry.unregisterIpid(ipid);				
			}
		}
		
		if (connectionPointsByIid != null) {
			for (Enumeration e = connectionPointsByIid.keys(); e.hasMoreElements(); ) {
				Uuid ipid = (Uuid) e.nextElement();
				connectionPointsByIid.remove(ipid);
			}
		}
		// The object id and the target are unregistered only after every IPID, so none of this
		// instance's IPIDs stays registered once the object is gone.
		LicenseRegistry.unregisterObjectId(objectId);		
		LicenseRegistry.unregisterObject(target);
		UnreferencedNotifier.notifyUnreferenced(target);
		target = null;
		this.peer = null;
	}
	
	long getLastAccessTime() {
		return lastAccessTime;
	}
	
	void touch() {
		lastAccessTime = System.currentTimeMillis();
	}

	/**
	 * Takes one reference for the creator, then draws instanceNumber and a fresh objectId together
	 * under idLock. It registers five fixed IPIDs and the object id, and adds a second reference
	 * when releaseDelay is nonzero, so that release can arm the delay when the count later falls
	 * to 1.
	 */
	ProxyInstance(Object clientObject, Object server)
	{		
		super(clientObject, server);
		addRef(1);
		synchronized (idLock) {
			instanceNumber = instanceCounter++;
			objectId = nextObjectId++;
		}
		LicenseRegistry.registerIpid(dispatchIpid, this);
		LicenseRegistry.registerIpid(containerIpid, this);		
		LicenseRegistry.registerIpid(errorInfoIpid, this);				
		LicenseRegistry.registerIpid(optionalIpid, this);
		LicenseRegistry.registerIpid(enumConnectionsIpid, this);						
		LicenseRegistry.registerObjectId(objectId, this);
		if (releaseDelay != 0) addRef(1);
	}

	/**
	 * Uses the caller's id instead of drawing one, and leaves nextObjectId unchanged. Unlike the
	 * other constructor it takes no creator reference, so refCount starts at 0, or at 1 when
	 * releaseDelay is nonzero.
	 */
	ProxyInstance(Object clientObject, long id, Object server)
	{		
		super(clientObject, server);
		synchronized (idLock) { instanceNumber = instanceCounter++; }
		objectId = id;
		LicenseRegistry.registerIpid(dispatchIpid, this);
		LicenseRegistry.registerIpid(containerIpid, this);		
		LicenseRegistry.registerIpid(errorInfoIpid, this);				
		LicenseRegistry.registerIpid(optionalIpid, this);
		LicenseRegistry.registerIpid(enumConnectionsIpid, this);						
		LicenseRegistry.registerObjectId(objectId, this);
		if (releaseDelay != 0) addRef(1);
	}

	/**
	 * Builds a reference to the dispatch IPID from this server's OXID and the current apartment.
	 * It adds the public reference count the StdObjRef carries, so each exported reference is
	 * balanced by a later release.
	 */
	StdObjRef getStdObjRef() {
		StdObjRef result = new StdObjRef(objectId, LicenseRegistry.getOxid(), ApartmentId.current(), dispatchIpid);		
		addRef(result.getCPublicRefs());
		return result;
	}
	
	/**
	 * Same as getStdObjRef but for any IPID of this instance; every successful queryInterface path
	 * and findConnectionPoint return through here, so each reference they hand out raises
	 * refCount.
	 */
	StdObjRef getStdObjRefFor(Uuid iid)
	{
		StdObjRef result = new StdObjRef(objectId, LicenseRegistry.getOxid(), ApartmentId.current(), iid);				
	 	addRef(result.getCPublicRefs());
	 	return result;
	}

	/**
	 * Checks targetIid, which is an IPID, against the container, connection points, dispatch,
	 * error-info, optional and enumerator IPIDs in that order. The first match is handled and
	 * returns null when controlFlag is 0; otherwise checking continues down to invokeMethod. Only
	 * invokeMethod can return a non-null AutomationException, carrying what the target method
	 * threw.
	 */
	AutomationException invokeOnIpid(NdrReader i, NdrWriter o, Uuid targetIid, int iMethod)
		throws IOException
	{		
		boolean shortCircuit = (Dispatch.controlFlag != 0);				
		if (targetIid.equals(containerIpid)) {
			handleContainerCall(i, o, iMethod);
			if (!shortCircuit) return null;
		}

		if (connectionPoints.containsKey(targetIid)) {
			handleConnectionPointCall(i, o, iMethod, targetIid);
			if(!shortCircuit) return null;
		}

		if (targetIid.equals(dispatchIpid)) {
			handleDispatchCall(i, o, iMethod);
			if(!shortCircuit) return null;
		}

		if (targetIid.equals(errorInfoIpid)) {
			handleErrorInfoCall(i,o, iMethod);
			if(!shortCircuit) return null;						
		}
						
		
		if (targetIid.equals(optionalIpid)) {
			handleOptionalCall(i, o, iMethod);
			if(!shortCircuit) return null;						
		}
		
		if (targetIid.equals(enumConnectionsIpid)) {
			handleEnumConnectionsCall(i, o, iMethod, targetIid);
			if(!shortCircuit) return null;							
		}
		
		return invokeMethod(i, o, targetIid, iMethod);	
	}

	/**
	 * Reads no input. Method 3 replies with three longs 1, 1, 1 and method 5 with 1, 1, 0; any
	 * other method number is logged and rejected with HResultException code 1745. With a nonzero
	 * controlFlag a case falls through into the next one.
	 */
	private void handleOptionalCall(NdrReader i, NdrWriter o, int iMethod) throws IOException
	{			
		boolean shortCircuit = (Dispatch.controlFlag != 0);		
		switch (iMethod) {		
			case 3:
				{												
					Log.log(Log.LEVEL_WARN, decodeString("") +this + decodeString(""));										
					o.writeLong(1L, decodeString(""), decodeString(""));
					o.writeLong(1L, decodeString(""), decodeString(""));
					o.writeLong(1L, decodeString(""), decodeString(""));
					if (!shortCircuit) break;
				}
			case 5:
				{												
					Log.log(Log.LEVEL_WARN, decodeString("") +this + decodeString(""));										
					o.writeLong(1L, decodeString(""), decodeString(""));
					o.writeLong(1L, decodeString(""), decodeString(""));
					o.writeLong(0L, decodeString(""), decodeString(""));
					if (!shortCircuit) break;
				}															
			default:
				Log.log(Log.LEVEL_ERROR, Messages.translate(Messages.ITYPE_INFO_METHOD_NOT_IMPLEMENTED, Integer.toString(iMethod)));
				throw new HResultException(1745L);
		}
	}

	/**
	 * Method 3 reads one interface id, logs it and replies with a zero HRESULT whatever the id is;
	 * other method numbers are rejected with code 1745.
	 */
	private void handleErrorInfoCall(	NdrReader i, NdrWriter o, int iMethod) throws IOException
	{
		switch (iMethod) {
			case 3:
				{
					i.begin(decodeString(""));
					Uuid tiid = i.readUuid(decodeString(""), decodeString(""));
					i.end();
					
					Log.log(Log.LEVEL_WARN, decodeString("") + this);
					Log.log(Log.LEVEL_DEBUG, decodeString("") + this + decodeString("") + tiid);
					
					o.begin(decodeString(""));
					o.writeLong(0L, decodeString(""), decodeString(""));	// HRESULT
					o.end();

					if (Dispatch.controlFlag == 0) return;
				}
			
			default:
				Log.log(Log.LEVEL_ERROR, Messages.translate(Messages.ISUPPORT_ERROR_INFO_METHOD_NOT_IMPLEMENTED, Integer.toString(iMethod)));
				throw new HResultException(1745L);
		}	
	}

	/**
	 * Reached only for IPIDs present in connectionPoints; methods 5, 6 and 7 go to advise,
	 * unadvise and enumConnections, and the rest are rejected with code 1745.
	 */
	private void handleConnectionPointCall(NdrReader i, NdrWriter o, int iMethod, Uuid connectionPointIid) throws IOException
	{
		boolean shortCircuit = (Dispatch.controlFlag != 0);		
		switch (iMethod)
		{
			case 5: // Advise
				advise(i, o, connectionPointIid);
				if (!shortCircuit) break;
					
			case 6: // Unadvise
				unadvise(i, o, connectionPointIid);
				if (!shortCircuit) break;

			case 7: // 	EnumConnections
				enumConnections(i, o, connectionPointIid);
				if (!shortCircuit) break;
														
			default:
				Log.log(Log.LEVEL_ERROR, Messages.translate(Messages.ICONNECTION_POINT_METHOD_NOT_IMPLEMENTED, Integer.toString(iMethod)));
				throw new HResultException(1745L);
		}
	}

	/**
	 * Reads one leading long, which is discarded, then the sink's StdObjRef. It hands the sink to
	 * the connection point's proxy and replies with the cookie that proxy returns and a zero
	 * status. Any failure becomes a RuntimeException, with an InvocationTargetException unwrapped
	 * to its cause for the message.
	 */
	private void advise(NdrReader i, NdrWriter o, Uuid connectionPointIid) throws IOException
	{
		Log.log(Log.LEVEL_WARN, decodeString("") + this + decodeString(""));
		i.begin(decodeString(""));
		i.readLong(decodeString(""), decodeString(""));
		StdObjRef stdObjRef = new StdObjRef(false, i);
		i.end();
		try
		{
			// Not null here, because invokeOnIpid calls handleConnectionPointCall only after
			// containsKey has matched this IPID.
			ConnectionPointProxy connectionPointProxy = (ConnectionPointProxy) connectionPoints.get(connectionPointIid);
			long cookie = connectionPointProxy.advise(stdObjRef);
			o.begin(decodeString(""));
			o.writeLong(cookie, decodeString(""), decodeString(""));
			o.writeLong(0L, decodeString(""), decodeString(""));
			o.end();

		} catch (java.lang.reflect.InvocationTargetException e) {			
			Log.logError(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
			e.getTargetException().printStackTrace();
			throw new RuntimeException(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e.getTargetException()));			
			
		}	catch (Exception e) {
			Log.logError(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
			e.printStackTrace();
			throw new RuntimeException(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));			
		}
	}

	/**
	 * Reads the cookie and detaches that sink through the connection point's proxy. result starts
	 * as error status 2147614729 and becomes 0 only after unadvise returns, and the finally block
	 * writes it even when an exception then propagates, so the reply always carries a status.
	 */
	private void unadvise(NdrReader i, NdrWriter o, Uuid connectionPointIid) throws IOException
	{
		Log.log(Log.LEVEL_WARN, decodeString("") + this + decodeString(""));
		i.begin(decodeString(""));
		long cookie = i.readLong(decodeString(""), decodeString(""));		
		i.end();		
		
		long result = 2147614729L;
		
		try
		{
			ConnectionPointProxy connectionPointProxy = (ConnectionPointProxy) connectionPoints.get(connectionPointIid);		
			connectionPointProxy.unadvise(cookie);
			result = 0;
		}
		catch (IllegalAccessException e)
		{
			Log.logError(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
			throw new RuntimeException(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));			
		}
		catch (java.lang.reflect.InvocationTargetException e)
		{
			Log.logError(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
			throw new RuntimeException(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e.getTargetException()));					
		}
		finally
		{
			o.begin(decodeString(""));
			o.writeLong(result, decodeString(""), decodeString(""));						
			o.end();
		}		
	}
	
	/**
	 * Takes no input parameters. It writes a referent id, wraps this connection point's proxy in a
	 * new ConnectionEnumerator, marshals an IEnumConnections reference to it from
	 * LicenseRegistry.createObjRef and ends with a zero status.
	 */
	private void enumConnections(NdrReader i, NdrWriter o, Uuid connectionPointIid) throws IOException
	{
		Log.log(Log.LEVEL_WARN, decodeString("") + this + decodeString(""));			
		i.begin(decodeString(""));							
		i.end();
			
		o.begin(decodeString(""));						
		o.writeLong(o.nextReferentId(), decodeString(""), decodeString(""));		

		ConnectionPointProxy connectionPointProxy = (ConnectionPointProxy) connectionPoints.get(connectionPointIid);
		
		ConnectionEnumerator result = new ConnectionEnumerator(connectionPointProxy);
		LicenseRegistry.createObjRef(result, ComConstants.IID_IENUM_CONNECTIONS, null).writeTo(o, ComConstants.IID_IENUM_CONNECTIONS, false);				
		Log.logDebug(decodeString("") + enumConnectionsIpid);

		o.writeLong(0L, decodeString(""), decodeString(""));							
		o.end();
	}

	/**
	 * Only method 3, Next, is served; any other method number is logged and rejected with code
	 * 1745.
	 */
	private void handleEnumConnectionsCall(NdrReader i, NdrWriter o, int iMethod, Uuid connectionPointIid) throws IOException
	{
		switch (iMethod)
		{
			case 3: // Next()
				enumInterfaces(i, o, connectionPointIid);												
				if (Dispatch.controlFlag == 0) return;
			default:																
				Log.log(Log.LEVEL_ERROR, Messages.translate(Messages.IENUM_CONNECTION_POINTS_METHOD_NOT_IMPLEMENTED, Integer.toString(iMethod)));
				throw new HResultException(1745L);																		
		}
	}

	/**
	 * Serves Next on an enumerator proxy, so target must be a ConnectionEnumerator or the cast
	 * throws ClassCastException. The requested count must fit in 0 to Integer.MAX_VALUE or an
	 * IOException is thrown. The reply writes num as the array size, 0, the number actually
	 * filled, each cookie twice, a reference for each non-null connection, the filled count again,
	 * and a status of 0 only when exactly num were returned.
	 */
	private void enumInterfaces(NdrReader i, NdrWriter o, Uuid connectionPointIid) throws IOException
	{
		Log.log(Log.LEVEL_WARN, decodeString(""));
					
		i.begin(decodeString(""));
		long num = i.readLong(decodeString(""), decodeString(""));	
		ConnectionEnumerator cpe = (ConnectionEnumerator) target;
	
		i.end();

		if (num < 0 || num > Integer.MAX_VALUE) {
			throw new IOException("Invalid element count: " + num);
		}
			
		// no more connections can be returned than cookies were ever given out
		int size = (int) Math.min(num, ConnectionPointProxy.nextCookie - 1);
		long [] cookies = new long[size];		
		StdObjRef [] connections = new StdObjRef[size];
		
		// next fills the arrays and reports how many entries are valid; only that many are written
		// below.
		int ret = cpe.next(connectionPointIid, cookies, connections);
		
		o.begin(decodeString(""));
		o.writeLong(num, decodeString(""), decodeString("")); // Array size
		o.writeLong(0L, decodeString(""), decodeString(""));
		o.writeLong((long) ret, decodeString(""), decodeString(""));
	
		for (int j = 0; j < ret; j++) {
			o.writeLong(cookies[j], decodeString(""), decodeString(""));
			o.writeLong(cookies[j], decodeString(""), decodeString(""));
		}
		
		for (int j = 0; j < ret; j++) {
			// A null connection adds no reference, but it still counts in ret and its cookie pair
			// is written.
			if (connections[j] != null) {
				connections[j].forInterface(ComConstants.IID_IUNKNOWN, null).writeTo(o, ComConstants.IID_IUNKNOWN, false);					
			}
		}
		
		o.writeLong((long) ret, decodeString(""), decodeString(""));
		// Example: num 10 and ret 3 gives status 1, telling the caller fewer items came back than
		// it asked for.
		o.writeLong(ret == num ? 0L : 1L, decodeString(""), decodeString(""));		
		o.end();
	}

	/**
	 * Serves only method 4, FindConnectionPoint; any other number is logged, the current stack is
	 * printed and code 1745 is thrown.
	 */
	private void handleContainerCall(NdrReader i, NdrWriter o, int iMethod) throws IOException
	{
		switch (iMethod)
		{
			case 4: // Find Connect Point
				findConnectionPoint(i, o);
				if (Dispatch.controlFlag == 0) return;		
			default:																
				Log.log(Log.LEVEL_ERROR, Messages.translate(Messages.ICONNECTION_POINT_CONTAINER_METHOD_NOT_IMPLEMENTED, Integer.toString(iMethod)));
				
				// The exception is created and caught at once only so the caller's stack can be
				// printed before the HResultException is thrown.
				try {
					throw new Exception();	
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				throw new HResultException(1745L);
		}		
	}

	/**
	 * Reads the requested interface IID and first looks for a cached proxy by IID. On a miss it
	 * derives a class name from the IID, resolves the class, its interface, a matching method on
	 * the target and an alternate method. Only when both methods exist does it register a fresh
	 * IPID and build and cache a ConnectionPointProxy. The reply is either a referent, an
	 * IConnectionPoint reference to the proxy's IPID and status 0, or a null pointer with status
	 * -2147220992.
	 */
	private void findConnectionPoint(NdrReader i, NdrWriter o) throws IOException
	{
		boolean shortCircuit = (Dispatch.controlFlag != 0);					
		i.begin(decodeString(""));
		Uuid iid  = i.readUuid(decodeString(""), decodeString(""));				
		i.end();
		
		Log.log(Log.LEVEL_DEBUG, decodeString("") + iid +decodeString("") + this);
		ConnectionPointProxy cpp = (ConnectionPointProxy) connectionPointsByIid.get(iid);
		
		if (cpp == null)
		{
			String className = ObjectProxy.classNameForIid(iid);
			
			Class type = findClass(className);
			Class iface = toInterface(type);		
			Method m = findMethod(className, iface);
			Method alternateMethod = findAlternate(m);
			
			if (m != null && alternateMethod != null) {
				Uuid ipid = new Uuid();
				LicenseRegistry.registerIpid(ipid, this);					
				
				Log.log(Log.LEVEL_DEBUG, decodeString(""));
				
				try
				{
					// Leaving the labeled block after the Class-based constructor skips the
					// fallback; with a nonzero controlFlag both constructors run and the second
					// result is kept.
					createProxy: {
						if (type != null)
						{				
							cpp = new ConnectionPointProxy(target, m, alternateMethod, type, ipid, iid);
							if (!shortCircuit) break createProxy;
						} 
						Class [] params = m.getParameterTypes();
						// Fallback when the class was not found: the proxy gets the name of m's
						// first parameter type instead of a Class.
						cpp = new ConnectionPointProxy(target, m, alternateMethod, params[0].getName(), ipid, iid);					
					}
	
					connectionPoints.put(ipid, cpp);					
					connectionPointsByIid.put(iid, cpp);				
				} 
				catch (ClassNotFoundException e)
				{				
					// no connection point for this interface
					LicenseRegistry.unregisterIpid(ipid);
				}
				catch (NoSuchMethodException e)
				{				
					// no connection point for this interface
					LicenseRegistry.unregisterIpid(ipid);
				}
			}
		}
		
		if (cpp != null)
		{
			Uuid cpIpid = (Uuid) cpp.getIpid();		
			
			o.begin(decodeString(""));
			o.writeLong(o.nextReferentId(), decodeString(""), decodeString(""));
			// getStdObjRefFor adds this instance's public references, so a client holding a
			// connection point also keeps this proxy counted.
			getStdObjRefFor(cpIpid).writeTo(o, ComConstants.IID_ICONNECTION_POINT, false);
			o.writeLong(0L, decodeString(""), decodeString(""));						
			o.end();
			if (!shortCircuit) return;
		} 

		Log.logError(Messages.translate(Messages.ICONNECTION_POINT_CONTAINER_FIND_CONNECTION_POINT_FAILED, this));		
		o.begin(decodeString(""));
		o.writeLong(0L, decodeString(""), decodeString(""));
		o.writeLong(-2147220992L, decodeString(""), decodeString(""));										
		o.end();
	}

	/**
	 * Maps fixed interfaces to the IPIDs made in the constructor, with IUnknown and IDispatch
	 * sharing the dispatch IPID. The collection, IEnumVARIANT and generic descriptor paths
	 * register a fresh IPID on every call and record it in interfaces. Every reference returned
	 * raises refCount through getStdObjRefFor, and null means the interface is not supported.
	 */
	StdObjRef queryInterface(Uuid iid)
	{
		// IEnumConnections is answered only for an enumerator target; for any other target the IID
		// falls through to the generic descriptor check at the end.
		if (iid.equals(ComConstants.IID_IENUM_CONNECTIONS)) {
			if (target instanceof ConnectionEnumerator) {
				Log.log(Log.LEVEL_DEBUG, decodeString("") + this);
				return getStdObjRefFor(enumConnectionsIpid);
			}			
		}				
		
		if (iid.equals(ComConstants.IID_ICONNECTION_POINT_CONTAINER)) {
			Log.log(Log.LEVEL_DEBUG, decodeString("") + this);
			return getStdObjRefFor(containerIpid);
		}
		
		if (iid.equals(ComConstants.IID_IDISPATCH)) {
			Log.log(Log.LEVEL_DEBUG, decodeString("") + this);
			return getStdObjRefFor(dispatchIpid);
		}

		if (iid.equals(ComConstants.IID_IUNKNOWN))
		{
			Log.log(Log.LEVEL_DEBUG, decodeString("") + this);
			return getStdObjRefFor(dispatchIpid);
		}

		if (iid.equals(ComConstants.IID_ISUPPORT_ERROR_INFO)) {
			Log.log(Log.LEVEL_DEBUG, decodeString("") + this);
			return getStdObjRefFor(errorInfoIpid);
		}

		// Served only when _CollectionProxy can adapt the target; the new IPID maps to
		// _CollectionProxy's descriptor rather than to one looked up by IID.
		if (iid.equals(ComConstants.IID_VB_COLLECTION)) {
			Collectionable result = _CollectionProxy.toCollectionable(target);
			if (result != null) {
				Uuid ipid = new Uuid();
				LicenseRegistry.registerIpid(ipid, this);
				interfaces.put(ipid, _CollectionProxy.interfaceDesc);			
				addIntermediary(iid, result);
				Log.log(Log.LEVEL_DEBUG, decodeString("") + this);
				return getStdObjRefFor(ipid);
			}
			Log.log(Log.LEVEL_DEBUG, decodeString("") + this);
			return null;
		}


		if (iid.equals(ComConstants.IID_IENUM_VARIANT)) {
			if (target instanceof EnumerationWrapper) {
				Uuid ipid = new Uuid();
				LicenseRegistry.registerIpid(ipid, this);				
				interfaces.put(ipid, InterfaceDesc.forIid(ComConstants.IID_IENUM_VARIANT));
				Log.log(Log.LEVEL_DEBUG, decodeString("") + this);
				return getStdObjRefFor(ipid);
			}
			Log.log(Log.LEVEL_DEBUG, decodeString("") + this);						
			return null;			
		}
				
		checkInterface(iid);

		// The generic path hands out a reference only when a descriptor exists for the IID and the
		// target is an instance of its Java class; the other two outcomes are logged and return
		// null.
		InterfaceDesc iface = InterfaceDesc.forIid(iid);
		if (iface == null)
		{
			Log.logError(Messages.translate(Messages.INTERFACE_IS_NULL, iid));
		}
		else if (! iface.javaClass.isInstance(target))
		{
			Log.logError(Messages.translate(Messages.TARGET_NOT_INTERFACE_DESC_TARGET_CLASS, target, iface.javaClass));
			if (Dispatch.controlFlag != 0)
			{
				Log.logError(Messages.translate(Messages.INTERFACE_IS_NULL, iid));
			}
		} 
		else
		{
			Uuid ipid = new Uuid();
			LicenseRegistry.registerIpid(ipid, this);
			interfaces.put(ipid, iface);
			StdObjRef result = getStdObjRefFor(ipid);
			Log.log(Log.LEVEL_DEBUG, decodeString("") + ComConstants.nameOf(iid) + decodeString("") + this + decodeString("") + result);
			return result;						
		}		
		Log.log(Log.LEVEL_DEBUG, decodeString("") + ComConstants.nameOf(iid) + decodeString("") + this);		
		return null;
	}
	
	/**
	 * Registers a caller-chosen IPID for this instance and binds it to the descriptor for iid, so
	 * invokeMethod can later route calls on that IPID.
	 */
	void registerInterface(Uuid ipid, Uuid iid) {
		LicenseRegistry.registerIpid(ipid, this);		
		interfaces.put(ipid, InterfaceDesc.forIid(iid));
	}

	/**
	 * Resolves the descriptor by IPID, failing with code 1745 when none is registered. Descriptors
	 * without vtable methods, for methods up to 6 and of type kind 7 or without type info, are
	 * served as IDispatch. Otherwise the member's parameters are read, invokeDescriptor runs it
	 * and results are written before the HRESULT, which is 0 or the exception's code. An
	 * HResultException passes through unchanged, and any other Throwable becomes code 2147614719.
	 */
	private AutomationException invokeMethod(NdrReader i, NdrWriter o, Uuid targetIid, int iMethod)
		throws IOException
	{
		MemberDesc implementingMember = null;

		try
		{		
			
			InterfaceDesc iface = (InterfaceDesc) interfaces.get(targetIid);
			if (iface == null) {
				Object [] args = new Object [] {Integer.toString(iMethod), targetIid, this};
				Log.log(Log.LEVEL_ERROR, Messages.translate(Messages.CALL_METHOD_ON_NONEXISTANT_IPID, args));
				throw new HResultException(1745L);
			}
					
			// revert to dispatch
			if (iface.vtableMethods == null && iMethod <= 6 &&  (iface.typeKind == 7 || iface.typeInfo == null)) {
				handleDispatchCall(i, o, iMethod);
				return null;
			}
								
			implementingMember = iface.getMember(iMethod);			
			Marshaller parameters = new Marshaller(implementingMember);
			Object [] javaParameters = parameters.readParameters(i);
			Object javaReturnValue = null;
			AutomationException thrownException = null;
					
			try
			{
				javaReturnValue = invokeDescriptor(iface, iMethod, javaParameters); 
					
			}
			catch (AutomationException ae)
			{
				// Catching here rather than in the outer handler lets results and out parameters
				// still be written before the error status.
				thrownException = ae;
			}

			parameters.writeResults(o, javaReturnValue);

			if (thrownException == null)
			{
				o.writeLong(0L, decodeString(""), decodeString(""));	    
				return null;
			}
			
			if (thrownException instanceof AutomationException )
			{
				AutomationException de = (AutomationException) thrownException;
				o.writeLong(de.getCode(), decodeString(""), decodeString(""));
				return AutomationException.wrap(thrownException);												    		
			}
			else
			{
				o.writeLong(2147549445L, decodeString(""), decodeString(""));												  
				return AutomationException.wrap(thrownException);												    		
			}			
		}
		catch (HResultException hre)
		{			
			throw hre;			
		}				
		catch (Throwable e)
		{			
			Log.logError(Messages.translate(Messages.UNEXPECTED_ERROR_INVOKING, e, implementingMember));
			Log.printStackTrace(e);
			e.printStackTrace();
			throw new HResultException(2147614719L);
		} 
	}

	/**
	 * Methods 3 to 6 go to the four IDispatch handlers and any other number is rejected with code
	 * 1745; with a nonzero controlFlag each case falls into the next.
	 */
	private void handleDispatchCall(NdrReader i, NdrWriter o, int iMethod) throws IOException
	{
		boolean shortCircuit = (Dispatch.controlFlag != 0);				
		switch (iMethod)
		{
			case 3: // GetTypeInfoCount
				getTypeInfoCount(i, o);
				if(!shortCircuit) return;
			case 4: // GetTypeInfo
				getTypeInfo(i, o);
				if(!shortCircuit) return;
			case 5: // GetIDsOfNames
				getIdsOfNames(i, o);				
				if(!shortCircuit) return;
			case 6: // Invoke
				invoke(i, o);
				if(!shortCircuit) return;
			default:
				Log.log(Log.LEVEL_ERROR, Messages.translate(Messages.ATTEMPT_TO_INVOKE_UNSUPPORTED_IDISPATCH_METHOD, Integer.toString(iMethod), this));	
				throw new HResultException(1745L);						
		}
	}

	/**
	 * Reads no arguments and replies with a count of 0 followed by status 2147500033.
	 */
	private void getTypeInfoCount(NdrReader i, NdrWriter o) throws IOException
	{
		Log.log(Log.LEVEL_WARN, decodeString("") +this + decodeString(""));
		i.begin(decodeString(""));
		i.end();
		o.begin(decodeString(""));	    
		o.writeLong(0L, decodeString(""), decodeString(""));	
		o.writeLong(2147500033L, decodeString(""), decodeString(""));
		o.end();		
	}

	/**
	 * Reads and discards the two input longs, then replies with a null pointer and status
	 * 2147614731.
	 */
	private void getTypeInfo(NdrReader i, NdrWriter o) throws IOException
	{
		Log.log(Log.LEVEL_WARN, decodeString("") +this + decodeString(""));
		
		i.begin(decodeString(""));
		i.readLong(decodeString(""), decodeString(""));	
		i.readLong(decodeString(""), decodeString(""));
		i.end();
		o.begin(decodeString(""));	    
		o.writeLong(0L, decodeString(""), decodeString(""));	  
		o.writeLong(2147614731L, decodeString(""), decodeString(""));	        
		o.end();		
	}

	/**
	 * Reads the interface id and name count and supports exactly one name. Any other count answers
	 * dispId 0 with status 2147614727 and, when controlFlag is 0, leaves the rest of the input
	 * unread. A single name is upper-cased and looked up with getIdOfName, where -1 leaves status
	 * 2147614726. The reply is always a count of 1, the dispId and the status.
	 */
	private void getIdsOfNames(NdrReader i, NdrWriter o) throws IOException
	{
		boolean shortCircuit = (Dispatch.controlFlag != 0);					
		long result = 2147614726L;
		int dispId = -1;
		
		i.begin(decodeString(""));
		Uuid iid = i.readUuid(decodeString(""), decodeString(""));	
		long nameCount = i.readLong(decodeString(""), decodeString(""));	
		readNames: {
			if (nameCount != 1) {
				dispId = 0;
				result = 2147614727L;
				Log.log(Log.LEVEL_ERROR, Messages.translate(Messages.IDISPATCH_GET_IDS_OF_NAMES_NAMED_PARAMETERS_NOT_SUPPORTED, this));
				if (!shortCircuit) break readNames;
			}

			long ref = i.readLong(decodeString(""), decodeString(""));
			long maxCount = i.readLong(decodeString(""), decodeString(""));	
			long countVal = i.readLong(decodeString(""), decodeString(""));	
			long dummy = i.readLong(decodeString(""), decodeString(""));
			// The name is upper-cased before lookup, so the case a client sends makes no
			// difference to the dispId it gets back.
			String name = i.readString(decodeString("")).toUpperCase();
				
			dummy = i.readLong(decodeString(""), decodeString(""));	
			dummy = i.readLong(decodeString(""), decodeString(""));	
			i.end();
			
			dispId = getIdOfName(name);
				
			if (dispId != -1) {
				result = 0;
				Log.log(Log.LEVEL_WARN, decodeString("") + this + decodeString("") + name + decodeString("") + dispId);			
				if (shortCircuit) {
					Log.log(Log.LEVEL_ERROR, Messages.translate(Messages.IDISPATCH_GET_IDS_OF_NAMES_UNKNOWN_MEMBER, this, name));
				}
			} else {
				Log.log(Log.LEVEL_ERROR, Messages.translate(Messages.IDISPATCH_GET_IDS_OF_NAMES_UNKNOWN_MEMBER, this, name));				
			}
		}

		o.begin(decodeString(""));
		o.writeLong(1L, decodeString(""), decodeString(""));
		o.writeLong((long) dispId, decodeString(""), decodeString(""));	// result
		o.writeLong(result, decodeString(""), decodeString(""));				
		o.end();
	}

	/**
	 * Reads the DISPID, interface id and argument block. It then reads the index array whose
	 * length readVariants reports and the by-reference argument block, reorders the arguments, and
	 * invokes with performIDispatchInvoke. An AutomationException is written back as exception
	 * info with no result; any other Throwable, including bad index data, becomes code 2147614719.
	 */
	private void invoke(NdrReader i, NdrWriter o) throws IOException
	{
		Object implementingObject = target;
		Variant [] args = null;
						
		try
		{
			i.begin(decodeString(""));
			int dispId = i.readInt(decodeString(""), decodeString(""));
			Uuid iid = i.readUuid(decodeString(""), decodeString(""));
			long referent = i.readLong(decodeString(""), decodeString(""));
			long argLen = i.readLong(decodeString(""), decodeString(""));
			int [] offset = new int [1];
			Variant [] allArgs = readVariants(i, argLen, offset);
			int numArgs = allArgs.length;
				
			int [] outMap = readIndexArray(i, offset[0]);			 
				
			// This local shadows the refCount field: it counts by-reference arguments, not
			// references to this proxy, and must not exceed the number of arguments read.
			long refCount = i.readLong(decodeString(""), decodeString(""));
			if (refCount < 0 || refCount > numArgs) {
				throw new IOException("Invalid reference argument count: " + refCount);
			}
			int nArgs = (int) refCount;
				
			int [] optMap = new int [nArgs];				
				
			args = readVariantArgs(i, allArgs, optMap);
				
			copyOutArguments(allArgs, outMap, argLen);						
										
			Variant result = performIDispatchInvoke(dispId, argLen, allArgs);
			// drop output arguments whose input was null
			for (int k = 0; k < nArgs; k++) {
				// optMap indexes count from the end of allArgs. Example: with 3 arguments and
				// optMap[k] 0 the slot is 2, and if copyOutArguments left that slot null the
				// matching output is dropped.
				if (allArgs[allArgs.length - optMap[k] - 1] == null)
				{
					args[k] = null;
				}
			}

			writeInvokeResult(o, null, result, args);
		
		}
		catch (AutomationException e)
		{				
			writeInvokeResult(o, e, null, args);
			return;
		}
		catch (Throwable e)
		{				
			Log.logError(Messages.translate(Messages.UNEXPECTED_ERROR_AT_STAGE, Integer.toString(-1), e));
			e.printStackTrace();
			throw new HResultException(2147614719L);		
		}
	}

	/**
	 * Skips two longs, reads and checks the argument count and the named count, and stores the
	 * named count in ret[0] for the caller. It skips one long and one 4-byte field per argument,
	 * then reads each variant at an 8-byte boundary from the last slot back. Example: a count of 3
	 * fills allArgs[2], allArgs[1] and then allArgs[0].
	 */
	private Variant [] readVariants(NdrReader i, long len, int [] ret) throws IOException
	{
		boolean shortCircuit = (Dispatch.controlFlag != 0);											
		i.begin(decodeString(""));
		i.readLong(decodeString(""), decodeString(""));
		i.readLong(decodeString(""), decodeString(""));
		long count = i.readLong(decodeString(""), decodeString(""));
		if (count < 0 || count > Integer.MAX_VALUE) {
			throw new IOException("Invalid argument count: " + count);
		}
		int num = (int) count;
		long namedCount = i.readLong(decodeString(""), decodeString(""));
		if (namedCount < 0 || namedCount > num) {
			throw new IOException("Invalid named argument count: " + namedCount);
		}
		Variant [] allArgs = new Variant [num];
		ret[0] = (int) namedCount;		
		i.readLong(decodeString(""), decodeString(""));			
		for (int j = 0; j < num; j++) {
			i.readField(4, decodeString(""));	
		}
		for (int j = num-1; j >= 0; j--) {
			i.align(8);
			allArgs[j] = new Variant(decodeString("") + j);
			allArgs[j].read(i);						
		}
		
		// The closing alignment depends on where the last variant ended: at 4 or more bytes past
		// an 8-byte boundary it aligns to 4, and to 8 as well when controlFlag is nonzero;
		// otherwise it aligns to 8.
		if (i.remainder(8) >= 4)
		{
			i.align(4);
			if (shortCircuit)
			{
				i.align(8);
			}
		}
		else
		{
			i.align(8);
		}
			
		i.end();
		return allArgs;
	}

	/**
	 * A size of 0 returns null, which makes copyOutArguments leave the arguments untouched; a
	 * negative size throws. Otherwise one leading long is skipped and dim longs are read, each cut
	 * to int.
	 */
	int [] readIndexArray(NdrReader i, int dim) throws IOException
	{
		if (dim == 0) return null;
		if (dim < 0) {
			throw new IOException("Invalid index count: " + dim);
		}

		int [] res = new int[dim];
			
		i.readLong(decodeString(""), decodeString(""));	
			
		for (int l = 0; l < dim; l++) {			
			res[l] = (int)i.readLong(decodeString(""), decodeString(""));			
		}
			
		return res;
	}

	/**
	 * Moves every argument aside and clears allArgs, then puts the entry k places from the end at
	 * index outMap[k]; slots not named in outMap stay null. Because (argLen | 4L) is never zero, a
	 * one-entry map is reset to 0. Example: 3 arguments and outMap {2} give allArgs[0] = old
	 * allArgs[2], and the other two slots null.
	 */
	void copyOutArguments(Variant[] allArgs, int [] outMap, long argLen)
	{
		if (outMap == null) return;
		Variant [] temp = new Variant[allArgs.length];		
		
		for (int k = 0; k < allArgs.length; k++) {
			temp[k] = allArgs[k];
			allArgs[k] = null;
		}

		if (((argLen | 4L) != 0) && outMap.length == 1) {
			outMap[0] = 0;
		}

		for (int k = 0; k < outMap.length; k++) {
			allArgs[outMap[k]] = temp[allArgs.length-k-1];			
		}
	}

	/**
	 * Reads one by-reference index per optMap slot, skips the pointer fields, then reads each
	 * by-reference variant at an 8-byte boundary. Each variant is placed both in the returned
	 * array and at its mirrored slot in allArgs, replacing the by-value entry there, so invoke can
	 * later send it back.
	 */
	private Variant [] readVariantArgs(NdrReader i, Variant[] allArgs, int [] optMap) throws IOException
	{
		i.readLong(decodeString(""), decodeString(""));	
		
		for (int l = 0; l < optMap.length; l++) {
			optMap[l] = (int)i.readLong(decodeString(""), decodeString("") + l + "");
		}
		
		i.readLong(decodeString(""), decodeString(""));						

		if (optMap.length > 0) {
			if (!i.readField(4, decodeString("")).equals(decodeString("")))
			{
				i.readField(4, decodeString(""));
			}	
			for (int l = 1; l < optMap.length; l++) {
				i.readField(4, decodeString(""));
			}
		}

		Variant [] result = new Variant [optMap.length];
		
		for (int l = 0; l < optMap.length; l++) {
			i.align(8);
			int idx = allArgs.length - optMap[l] - 1;
			Variant v = new Variant(decodeString("") + idx);
			result[l] = v;
			allArgs[idx] = v;
			v.read(i);
		}
		return result;
	}

	/**
	 * Writes the Invoke reply in order: a referent, 1, the result variant or an empty one, 0 and
	 * another referent, then an exception-info block holding the exception's code, source and
	 * description, or zeros and nulls. A 0 follows, then the by-reference outputs and finally the
	 * code again as the HRESULT.
	 */
	void writeInvokeResult(NdrWriter o, AutomationException ae, Variant result, Variant [] args) throws IOException
	{
		boolean shortCircuit = (Dispatch.controlFlag != 0);									
		o.begin(decodeString(""));
		o.writeReferent(decodeString(""), decodeString(""));	
		o.writeLong(1L, decodeString(""), decodeString(""));
		if (result == null)
		{			
			Variant.writeEmpty(o);
			if (shortCircuit) {
				result.write(o);
			}
		} else {
			result.write(o);
		}
		
		o.writeLong(0L, decodeString(""), decodeString(""));
		o.writeReferent(decodeString(""), decodeString(""));	
	
		long xcode = 0;			
		String msg = null;
		String desc = null;
		String name = null;
		
		if (ae != null)
		{
			xcode = ae.getCode();
			msg = ae.getDescription();
			desc = ae.getSource();			
			name = decodeString("");				
		} 
		
		o.begin(decodeString(""));
		o.writeShort(0, decodeString(""), decodeString(""));	// wCode		
		o.writeShort(0, decodeString(""), decodeString(""));
		o.writeLong(0L, decodeString(""), decodeString(""));		
		o.writeLong(0L, decodeString(""), decodeString(""));							
		o.writeLong(xcode, decodeString(""), decodeString(""));
		o.writeString(desc, decodeString(""));	/* SOURCE */
		o.writeString(msg, decodeString(""));	/* DESCRIPTION */
		o.writeString(name, decodeString(""));
		o.end();		
	
		o.writeLong(0L, decodeString(""), decodeString(""));
	
		// Pointer flags and bodies use the same test, so a body is written only for a non-null
		// argument whose type is neither 9 nor 13 with a null inner value.
		if (args == null || args.length <= 0) {
			o.writeLong(0L, decodeString(""), decodeString(""));			
		} else {
			o.writeLong((long) args.length, decodeString(""), decodeString(""));			
			for (int k = 0; k < args.length; k++) {
				if (args[k] != null && (args[k].getVT() != 9 || args[k].getVARIANT() != null)
				&& (args[k].getVT() != 13 || args[k].getVARIANT() != null))
				{
					o.writeReferent(decodeString(""), decodeString(""));
					if (shortCircuit) {
						o.writeLong(0L, decodeString(""), decodeString(""));
					}					
				} else {
					o.writeLong(0L, decodeString(""), decodeString(""));
				}
			}
			
			o.align(8);
			
			for (int m = 0; m < args.length; m++) {
				if (args[m] != null && (args[m].getVT() != 9 || args[m].getVARIANT() != null)
				&& (args[m].getVT() != 13 || args[m].getVARIANT() != null))
				{
					args[m].write(o);
				}
			}
		}
	
		o.writeLong(xcode, decodeString(""), decodeString(""));		
		o.end();
	}

	/**
	 * Gives up one reference; when that was the last one, release runs cleanup.
	 */
	void dispose()
	{
		release(1L);

	}

	/**
	 * Encodes the id as an 8-byte hyper in a new NdrWriter and returns the bytes written.
	 */
	private byte[] marshalRef(long remoteObjectId)
			throws IOException
	{
		NdrWriter o = new NdrWriter(true, null);
		o.writeHyper(remoteObjectId, null, null);
		return o.toByteArray();
	}

	protected void finalize()
	{		
		target = null;
	}

	/**
	 * Returns a string of the same length in which each character is XORed with one of five fixed
	 * values chosen by its position mod 5.
	 */
	private static String decodeString(String text) {
		char [] result = text.toCharArray();
		for (int i = 0, len = result.length; i < len; i++) {
			result[i] ^= (i % 5 == 0 ? 122 : 
				i % 5 == 1 ? 31 :
				i % 5 == 2 ? 44 : 
				i % 5 == 3 ? 127 : 
				69); 
		}	
		return new String(result);
	}
}
