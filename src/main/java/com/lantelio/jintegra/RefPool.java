/*
 * Keeps one pool per OXID resolver address in a static table, and each pool maps export ids to
 * ExporterRef objects. Callers get a pool through forAddress or forHost and then register
 * references with getOrCreateRef or getOrCreateRefAt. resolveOxid makes a remote activation call,
 * lowers the negotiated minor version if the peer's is lower, and records the resolved object in
 * the pool for the returned bindings. When pinging is enabled, the executor runs execute every 10
 * seconds to flush pending references and, every two minutes, to ping the resolver with the set of
 * held ids.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Executable;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class RefPool implements Executable {
	
	/**
	 * Executor repeat period in milliseconds; a ping round fires only on runs where PING_PERIOD
	 * (120 s) has passed, so about every twelfth run.
	 */
	private static final int PING_INTERVAL = 10000;
	private static final long PING_PERIOD = 120000l;
	
	/**
	 * Lowest minor version seen so far; each new pool starts from it, so a downgrade found by one
	 * pool carries over to pools created later.
	 */
	static int minVersion;
	
	private StringBindings address;
	/**
	 * Resolver-assigned ping set token; zero means no set is established yet, and the next ping
	 * round sends a full initial complex ping.
	 */
	private long pingSetId;
	private int pingCounter;
	/**
	 * Ids last reported to the resolver, compared against the current ids to work out the add and
	 * remove deltas.
	 */
	private Vector knownIds;
	private static boolean shutdownFlag;
	
	private static Hashtable resolvers;

	/**
	 * Export id (as Long) to ExporterRef.
	 */
	private Hashtable refs;
	private Object lock;
	int majorVersion;
	int minorVersion;
	/**
	 * Starts at 0, so the first execute after construction pings at once.
	 */
	long lastPingTime;
	static boolean pingEnabled;

	StringBindings getAddress() {
		return address;
	}
	
	public String toString() {
		String result = Messages.translate(Messages.REM_OXID_RESOLVER_TO_STRING, address);
		return result;
	}	
	
	private RefPool(StringBindings newAddress) {
		super();
		lock = new Object();
		refs = new Hashtable();
		majorVersion = 5;
		minorVersion = 4;
		lastPingTime = 0;
		pingSetId = 0;
		Log.log(Log.LEVEL_DEBUG, decodeString("")+newAddress);
		address = newAddress;
		// This overrides the 4 set above with the shared minVersion.
		minorVersion = minVersion;
	}
	
	static void dump(PrintStream out) {
		out.println(decodeString("")+resolvers.size());
		int i=0;
		Enumeration e = resolvers.elements();
		while (e.hasMoreElements()) {
			RefPool rp = (RefPool)e.nextElement();
			out.println(decodeString("")+i++ +
				decodeString("")+rp.refs.size());
		}
	}
	
	/**
	 * Returns the existing pool for these bindings, or creates and registers one and, if pinging
	 * is on, schedules it on the executor. Being static synchronized stops two callers from
	 * creating duplicate pools for one address.
	 */
	static synchronized RefPool forAddress(StringBindings address, AuthInfo authInfo) throws IOException {
		RefPool result = (RefPool)resolvers.get(address);
		if (result == null) {
			result = new RefPool(address);
			if (pingEnabled) {
				Dispatch.getExecutor().executeRepeatedly(result, PING_INTERVAL);
			}
			resolvers.put(address, result);
		}
		return result;
	}
	
	static synchronized RefPool forHost(String newHost) throws IOException {
		String hostname = newHost;
		// Get the IP address of the host as a String if possible
		if (hostname.indexOf("") == -1) {
			try {
				hostname = InetAddress.getByName(hostname).getHostAddress();
			}  catch (Throwable t) {}
			hostname += decodeString("");
		}

		// Wraps the host in a one-entry StringBindings with id 7, which serves as the lookup key.
		StringBindings binding = new StringBindings();
		binding.addStringBinding(7, hostname);
		RefPool result = (RefPool)resolvers.get(binding);
		if (result == null) {
			result = new RefPool(binding);
			if (pingEnabled) {
				Dispatch.getExecutor().executeRepeatedly(result, PING_INTERVAL);
			}
			resolvers.put(binding, result);
		}
		
		return result;
	}	
	
	/**
	 * An existing entry is returned unchanged; a new one is bound to this pool.
	 */
	synchronized ExporterRef getOrCreateRef(long exportId) throws IOException {
		ExporterRef exportedObj = (ExporterRef)refs.get(new Long(exportId));
		if (exportedObj == null) {
			exportedObj = new ExporterRef(exportId, this);
			refs.put(new Long(exportId), exportedObj);
		}
		return exportedObj;
	}
	
	/**
	 * The entry is fetched before removal only so it can be logged.
	 */
	synchronized void removeRef(long exportId) {
		ExporterRef exportedObj = (ExporterRef)refs.get(new Long(exportId));
		refs.remove(new Long(exportId));
		Log.logError(decodeString("")+exportedObj);
	}
	
	/* package */ void sendPing(ExporterRef exportedObj, AuthInfo authInfo)
		throws IOException {
		OxidResolveCall call = new OxidResolveCall(exportedObj.getExportId());
		RpcConnection context = RpcConnection.open(address, InterfaceIds.IID_IOXID_RESOLVER, authInfo);
		call.invoke(context, null, 0, InterfaceIds.IID_IOXID_RESOLVER);
		exportedObj.reconnect(call.getIpid(), call.getStringBindings());
	}
	
	/**
	 * Unlike getOrCreateRef, a new entry takes an explicit IPID and address; if an entry already
	 * exists, these arguments are ignored.
	 */
	synchronized ExporterRef getOrCreateRefAt(long exportId, Uuid ipid, StringBindings address) {
		ExporterRef exportedObj = (ExporterRef)refs.get(new Long(exportId));
		if (exportedObj == null) {
			exportedObj = new ExporterRef(exportId, ipid, address);
			refs.put(new Long(exportId), exportedObj);
		}
		return exportedObj;
	}
	
	int getMajorVersion() {
		return majorVersion;
	}
	
	int getMinorVersion() {
		return minorVersion;
	}
	
	StdObjRef resolveOxid(Uuid oxid, Uuid tempIpid, AuthInfo authInfo)
		throws IOException, AutomationException {
		// Connect via this address information
		RpcConnection context = RpcConnection.open(address, InterfaceIds.IID_IOXID_RESOLVER, authInfo);
		
		Log.log(Log.LEVEL_WARN, decodeString("")+address+decodeString("")+oxid+""+tempIpid);
		RemoteActivationCall resolverRequest = new RemoteActivationCall(oxid, tempIpid);
		// Requests with this pool's major version and minor 1. If the reply reports a lower minor,
		// for example 2 against 4, both this pool and minVersion drop to 2.
		resolverRequest.setVersion(majorVersion, 1);
		resolverRequest.invoke(context, null, 0, InterfaceIds.IID_IREMOTE_ACTIVATION);
		if (resolverRequest.versionMinor < minorVersion) {
			minorVersion = resolverRequest.versionMinor;
			minVersion = minorVersion;
			Log.logError(decodeString("")+minorVersion);
		}
		
		// Keep the address
		StringBindings result = resolverRequest.getObjRef().getBindings();
		// Aliases the returned bindings to the address just used, in RpcConnection.
		RpcConnection.alias(result, address);
		
		// Register that the exported object exists at this location
		RefPool handler = RefPool.forAddress(result, authInfo);
		// The pool for the returned bindings takes these bindings and this pool's versions, then
		// registers the process id as an export id and reconnects it.
		handler.address = result;
		handler.majorVersion = majorVersion;
		handler.minorVersion = minorVersion;
		ExporterRef exportedObj = handler.getOrCreateRef(resolverRequest.getProcessId());
		exportedObj.reconnect(resolverRequest.getIpid(), resolverRequest.getStringBindings());
		
		// Return the object reference
		return resolverRequest.getObjRef();
	}
	
	/**
	 * Releases every reference held by every pool.
	 */
	static void shutdownAll() {
		Log.log(Log.LEVEL_DEBUG, decodeString(""));
		shutdownFlag = true;
		Enumeration enumeration = resolvers.elements();
		while (enumeration.hasMoreElements()) {
			RefPool rp = (RefPool)enumeration.nextElement();
			rp.shutdown();
		}
	}
	
	private void shutdown() {
		shutdownFlag = true;
		Enumeration enumeration = refs.elements();
		while (enumeration.hasMoreElements()) {
			ExporterRef ref = (ExporterRef)enumeration.nextElement();
			ref.releaseAll();
		}
	}
	
	/**
	 * Runs on each executor tick: flushes pending refs every time, and pings only once PING_PERIOD
	 * has elapsed since lastPingTime.
	 */
	public void execute() {
		Enumeration enumeration = refs.elements();
		while (enumeration.hasMoreElements()) {
			ExporterRef ref = (ExporterRef)enumeration.nextElement();
			ref.flushPendingRefs();
		}
		long currentTime = System.currentTimeMillis();
		if (currentTime-lastPingTime >= PING_PERIOD) {
			lastPingTime = currentTime;
			pingObjects();
		}
	}
	
	/**
	 * Collects every held key, then sends one of three things: an initial complex ping when no set
	 * exists, a simple ping when nothing changed, or a complex ping carrying only the changes.
	 */
	private void pingObjects() {
		Vector pings = new Vector();

		Enumeration enumeration = refs.elements();
		while (enumeration.hasMoreElements()) {
			ExporterRef ref = (ExporterRef)enumeration.nextElement();
			ref.addKeysTo(pings);
		}
		
		// With no established set and nothing to report, no call is made.
		if (pingSetId == 0) {
			if (pings.size() == 0) {
				return;
			}
			// Send initial complex ping
			ComplexPingCall simplePing = new ComplexPingCall(pings, new Vector(), pingSetId, pingCounter++);
			try {
				Log.log(Log.LEVEL_WARN, "" + this +
					decodeString("")+pings);
				simplePing.invoke(RpcConnection.open(address, InterfaceIds.IID_IOXID_RESOLVER, null), null, 0, InterfaceIds.IID_IOXID_RESOLVER);
				
				// A nonzero timeout is turned into an exception, so knownIds and pingSetId stay
				// unset.
				if (simplePing.timeout != 0) {
					throw new AutomationException(simplePing.timeout);
				}
				
				knownIds = pings;
				pingSetId = simplePing.getToken();
				Log.log(Log.LEVEL_WARN, "" + this +
					decodeString("") + pingSetId);
			} catch (IOException e) {
				Log.logError(Messages.translate(Messages.ERROR_PERFORMING_INITIAL_COMPLEX_PING, this, e));
			}
			return;
		}

		// Example: known {A,B} and current {B,C} give added {C} and removed {A}.
		Vector added = new Vector();
		Vector removed = new Vector();

		// Ids not yet known to the resolver
		enumeration = pings.elements();
		while (enumeration.hasMoreElements()) {
			Object key = enumeration.nextElement();
			if (!knownIds.contains(key))
				added.addElement(key);
		}

		// Known ids that are no longer held
		enumeration = knownIds.elements();
		while (enumeration.hasMoreElements()) {
			Object key = enumeration.nextElement();
			if (!pings.contains(key))
				removed.addElement(key);
		}

		if (added.size() == 0 && removed.size() == 0) {
			// Send simple ping
			if (knownIds.size() != 0) {
				SimplePingCall simplePing = new SimplePingCall(pingSetId);
				try {
					Log.log(Log.LEVEL_WARN, "" + this +
						decodeString("") + pingSetId);
					simplePing.invoke(RpcConnection.open(address, InterfaceIds.IID_IOXID_RESOLVER, null), null, 0, InterfaceIds.IID_IOXID_RESOLVER);
				} catch (IOException e) {
					// Resetting the token makes the next round re-send the full set as an initial
					// complex ping.
					pingSetId = 0;
					Log.logError(Messages.translate(Messages.ERROR_PERFORMING_SIMPLE_PING, this, e));
				}
			}
			return;
		}
		
		// Send the changes in a complex ping
		ComplexPingCall complexPing = new ComplexPingCall(added, removed, pingSetId, pingCounter++);
		try {
			// knownIds is updated before the call; if the call fails, pingSetId is reset, so the
			// next round rebuilds from the full set.
			enumeration = added.elements();
			while (enumeration.hasMoreElements()) {
				knownIds.addElement(enumeration.nextElement());
			}
			enumeration = removed.elements();
			while (enumeration.hasMoreElements()) {
				knownIds.removeElement(enumeration.nextElement());
			}
			Log.log(Log.LEVEL_WARN, "" + this +
				decodeString("") + pingSetId+
				decodeString("")+added+
				decodeString("")+removed);
			complexPing.invoke(RpcConnection.open(address, InterfaceIds.IID_IOXID_RESOLVER, null), null, 0, InterfaceIds.IID_IOXID_RESOLVER);

			if (complexPing.timeout != 0) {
				pingSetId = 0;
				throw new AutomationException(complexPing.timeout);
			}
							
		} catch (IOException e) {
			pingSetId = 0;
			Log.logError(Messages.translate(Messages.ERROR_PERFORMING_SUBSEQUENT_COMPLEX_PING, this, e));
		}
	}
	
	/**
	 * XORs each char with a repeating five-entry table.
	 */
	private static String decodeString(String s) {
		char[] sc = s.toCharArray();
		int sl = sc.length;
		
		char[] keys = new char[] {
			0x6a, 0x40, 0x6f, 0x1c, 0x0a,
		};
		for (int i = 0; i < sl; i++) {
			sc[i] = (char) (sc[i] ^ keys[i % 5]);
		}
		return new String(sc);
	}
	
	static {
		minVersion = 4;
		// Read once at class load, so pools created later follow this value.
		pingEnabled = Dispatch.isPingEnabled();
		resolvers = new Hashtable();
		shutdownFlag = false;
	}
}
