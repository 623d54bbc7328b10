/*
 * Keeps the process-wide tables of exported objects and answers the remote reference-counting
 * calls made against them. Two Hashtables map numeric ids and UUIDs to ExportEntry records, while
 * objectTable maps each local Java object to its single ExportEntry. marshal creates or reuses
 * that entry, and handleCallRequest, handleAddRefs and handleReleases look entries up by UUID to
 * answer interface queries and adjust counts. Each handler reads its request from a CdrInput in
 * wire order and writes the matching reply to a CdrOutput. expireEntries and flushZeroCounts sweep
 * objectTable against the current time, and all state is static and built once in the static
 * initializer.
 */
package com.lantelio.jintegra;

import com.dorrotor.license.LicenseException;
import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executor;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class LicenseRegistry {

  static String getStatistics() {
    return decodeString("") + longToEntry.size() + decodeString("") + uuidToEntry.size();
  }

  /**
   * Throws LicenseException for a class whose name lacks the required prefix, before the shared
   * licensed flag is set; synchronized on the class so concurrent checks do not interleave.
   */
  protected static synchronized void checkLicense(Class licensedobject) {
    if (!licensedobject.getName().startsWith(decodeString(""))) {
      throw new LicenseException(decodeString(""));
    }

    licensed = true;
  }

  static void dumpStatistics(PrintStream out) {
    out.println(decodeString("") + longToEntry.size());
    out.println(decodeString("") + uuidToEntry.size());
  }

  /**
   * The checker can be installed once: any later call throws, even with the same checker, but
   * installing null leaves the slot open for another call.
   */
  static synchronized void setExportChecker(ObjectExportChecker checker) throws SecurityException {
    if (exportChecker != null) {
      throw new SecurityException(Messages.OBJECT_EXPORT_CHECKER_ALREADY_INSTALLED);
    }
    exportChecker = checker;
  }

  static void logTables() {
    Log.log(Log.LEVEL_DEBUG, decodeString("") + longToEntry);
    Log.log(Log.LEVEL_DEBUG, decodeString("") + uuidToEntry);
  }

  static Object deref(StdObjRef cache) {
    return (cache == null) ? null : cache.getTarget();
  }

  static long getStartTime() { return startTime; }

  static void putByUuid(Uuid ipid, ExportEntry srv) {
    uuidToEntry.put(ipid, srv);
  }

  static void putById(long id, ExportEntry srv) {
    // Ids are boxed as Long keys, so getById must be given a Long for the lookup to match;
    // removeById boxes the same way.
    longToEntry.put(new Long(id), srv);
  }

  static void removeByUuid(Uuid ipid) {
    uuidToEntry.remove(ipid);
  }

  static void removeById(long id) {
    longToEntry.remove(new Long(id));
  }

  static Uuid getSessionId() { return sessionId; }

  static ExportEntry getByUuid(Uuid ipid) {
    return (ExportEntry)uuidToEntry.get(ipid);
  }

  static ExportEntry getById(Long id) {
    return (ExportEntry)longToEntry.get(id);
  }

  static ConnectionHost getConnection() {
    return connection;
  }

   /**
    * connection is static, so each new instance replaces the host seen by getConnection and every
    * other instance.
    */
   LicenseRegistry(ConnectionHost con) {
	 connection = con;
	 Log.log(Log.LEVEL_WARN, decodeString("") + con + decodeString("") + startTime);
   }

  void startCall(ServerBinding binding, CdrInput input, int protocol, long callTime,
		  int seq, Uuid oid, Uuid ipid, int opnum, CallerCredentials creds,
		  PrintStream writer) {

    // The reply stream is built here but filled later by the dispatched CallTask, which receives
    // this registry so its handlers can run.
    CdrOutput output = new CdrOutput(true, writer);
    output.setNonBlocking(true);

    CallTask task = new CallTask(this, binding, input, output, protocol, callTime, seq, oid, ipid, opnum, creds);
    CallTask.dispatch(task);
  }

  void handleCallRequest(CdrInput input, CdrOutput output) throws IOException {
    // IRemUnknown::RemQueryInterface()
    // several IID(s) / refs returned

    input.beginStruct(decodeString(""));
    // Request layout: object UUID, an ignored unsigned long, the IID count, another ignored
    // unsigned long, then that many IIDs.
    Uuid oid = input.readUuid(decodeString(""), decodeString(""));
    input.readUnsignedLong(decodeString(""), decodeString(""));
    int ifac = input.readInt(decodeString(""), decodeString(""));
    input.readUnsignedLong(decodeString(""), decodeString(""));
    // A negative count, such as an int with its high bit set, is rejected before any IIDs are
    // read; zero is allowed and produces empty arrays.
    checkCount(ifac);

    Vector iidList = new Vector();
    for (int i = 0; i < ifac; i++) {
      iidList.addElement(input.readUuid(decodeString(""), decodeString("") + i + ""));
    }
    input.endStruct();
    Uuid iids[] = new Uuid[iidList.size()];
    iidList.copyInto(iids);

    // now create response
    output.beginStruct(decodeString(""));
    output.beginStruct(decodeString(""));
    // The object UUID is looked up in the UUID table; if it is unknown, the else branch writes an
    // empty result list instead.
    ExportEntry entry = getByUuid(oid);
    if (entry != null) {
      Log.log(Log.LEVEL_WARN, decodeString("") + entry);

      output.writeUnsignedLong(output.nextReferentId(), decodeString(""), decodeString(""));
      output.writeUnsignedLong(ifac, decodeString(""), decodeString(""));

      boolean error = true;
      boolean nointerface = false;

      for (int i = 0; i < ifac; i++) {
        // QueryInterface on obj
        StdObjRef result = entry.queryInterface(iids[i]);
        if (result == null) {
          Object[] args = { oid, entry, iids[i] };
          Log.log(Log.LEVEL_ERROR, Messages.translate(Messages.IREM_UNKNOWN_IID_NOT_SUPPORTED, args));
          // For an unsupported IID the slot still gets a full-sized entry, an error HRESULT and an
          // all-zero reference, so later slots stay at their expected offsets.
          output.writeUnsignedLong(2147500034L, decodeString(""), decodeString(""));   // HRESULT (E_NOINTERFACE)
          // return null IUnknown ref for unknown IID (0x0, 0x0)
          output.align(8);
          output.writeUnsignedLong(0, decodeString(""), decodeString(""));     // four longs of 0
          output.writeUnsignedLong(0, decodeString(""), decodeString(""));
          output.writeHyper(0, decodeString(""), decodeString(""));
          output.writeHyper(0, decodeString(""), decodeString(""));
          output.writeUuid(WellKnownIds.NULL_UUID, decodeString(""));   // qi uuid
          nointerface = true;
        }
        else {
          Log.log(Log.LEVEL_DEBUG, decodeString("") + result.describe());
          // Any single supported IID clears error, which is what separates partial success from
          // total failure below.
          error = false;
          output.writeUnsignedLong(0, decodeString(""), decodeString(""));
          output.writeUnsignedLong(output.nextReferentId(), decodeString(""), decodeString(""));
          result.writeTo(output);
        }
      }
      // S_FALSE when only some of the interfaces are supported
      long hresult = 1;

      // Worked example: with 3 IIDs and 1 unsupported, nointerface is true and error false, so
      // hresult stays 1; with all 3 unsupported it becomes E_NOINTERFACE; with none unsupported,
      // or zero IIDs, it is 0.
      if (!nointerface) {
        hresult = 0;
      }
      else if (error) {
        hresult = 2147500034L; // E_NOINTERFACE
      }
      output.writeUnsignedLong(hresult, decodeString(""), decodeString(""));
      output.endStruct();
      output.endStruct();
    }
    else {
      Log.log(Log.LEVEL_ERROR, Messages.translate(Messages.IREM_UNKNOWN_RECEIVED_ON_UNKNOWN_IPID, decodeString(""), oid));
      // No entry means an empty result set: a zero size followed by a fixed failure HRESULT.
      output.writeUnsignedLong(0, decodeString(""), decodeString(""));                        // mqi size    // interfaces
      output.writeUnsignedLong(2147549460L, decodeString(""), decodeString(""));           // hresult
      output.endStruct();
      output.endStruct();
    }
  }

  void handleAddRefs(CdrInput input, CdrOutput output) throws IOException {
    // IRemUnknown::AddRef()

    input.beginStruct(decodeString(""));
    // Each of the oidc records that follow holds an IPID, a reference count and one ignored
    // unsigned long.
    int oidc = input.readInt(decodeString(""), decodeString(""));
    input.readUnsignedLong(decodeString(""), decodeString(""));
    checkCount(oidc);

    Vector results = new Vector();

    Log.log(Log.LEVEL_WARN, decodeString("") + oidc + decodeString(""));

    for (int i = 0; i < oidc; i++) {
      input.beginStruct(decodeString("") + i + "");
      Uuid ipid = input.readUuid(decodeString(""), decodeString(""));
      long addRefCount = input.readUnsignedLong(decodeString(""), decodeString(""));
      input.readUnsignedLong(decodeString(""), decodeString(""));

      // The per-record result is 0 for a known IPID and 1 for an unknown one, so one bad IPID does
      // not fail the rest of the batch.
      ExportEntry entry = getByUuid(ipid);
      if (entry != null) {
        Log.log(Log.LEVEL_DEBUG, decodeString("") + addRefCount + decodeString("") + sessionId + decodeString("") + entry + "");
        results.addElement(new Long(0)); // no hresult
        // The unsigned count is narrowed to int before being passed to addRef.
        entry.addRef((int)addRefCount);
      }
      else {
        Log.log(Log.LEVEL_ERROR, Messages.translate(Messages.IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID, decodeString(""), ipid));
        results.addElement(new Long(1)); // (S_FALSE)
      }
      input.endStruct();
    }
    input.endStruct();
    long addrefs[] = toLongArray(results);

    // now create response
    output.beginStruct(decodeString(""));
    // Reply layout: result count, one result per request record in request order, then an overall
    // HRESULT of 0 regardless of individual results.
    output.writeUnsignedLong(addrefs.length, decodeString(""), decodeString(""));
    for (int i = 0; i < addrefs.length; i++) {
      output.writeUnsignedLong(addrefs[i], decodeString(""), decodeString("") + i + "");
    }
    output.writeUnsignedLong(0, decodeString(""), decodeString(""));   // HRESULT
    output.endStruct();
  }

  void handleReleases(CdrInput input, CdrOutput output) throws IOException {
    // IRemUnknown::Release()

    input.beginStruct(decodeString(""));
    int oidc = input.readInt(decodeString(""), decodeString(""));
    input.readUnsignedLong(decodeString(""), decodeString(""));
    checkCount(oidc);

    Vector results = new Vector();

    Log.log(Log.LEVEL_WARN, decodeString("") + oidc + decodeString(""));

    for (int i = 0; i < oidc; i++) {
      input.beginStruct(decodeString("") + i + "");
      Uuid ipid = input.readUuid(decodeString(""), decodeString(""));
      long addRefCount = input.readUnsignedLong(decodeString(""), decodeString(""));
      input.readUnsignedLong(decodeString(""), decodeString(""));

      ExportEntry entry = getByUuid(ipid);
      if (entry != null) {
        Log.log(Log.LEVEL_DEBUG, decodeString("") + addRefCount + decodeString("") + ipid + decodeString("") + entry + "");
        results.addElement(new Long(0)); // no hresult
        // The release runs under the objectTable lock, the same lock marshal holds while it finds
        // or creates entries, so a release cannot interleave with that step.
        synchronized (LicenseRegistry.objectTable) {
          entry.release((int)addRefCount);
        }
      }
      else {
        Log.log(Log.LEVEL_ERROR, Messages.translate(Messages.IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID, decodeString(""), ipid));
        results.addElement(new Long(1)); // (S_FALSE)
      }
      input.endStruct();
    }
    input.endStruct();
    long addrefs[] = toLongArray(results);
    // now create response
    output.beginStruct(decodeString(""));
    // This reply carries no leading count, only the per-record results followed by the HRESULT.
    for (int i = 0; i < addrefs.length; i++) {
      output.writeUnsignedLong(addrefs[i], decodeString(""), decodeString("") + i + "");
    }
    output.writeUnsignedLong(0, decodeString(""), decodeString(""));   // HRESULT
    output.endStruct();
  }

  static void unexport(Object object) {
    objectTable.remove(object);
  }

  static ObjectProxy getProxy(Object object) {
    // In native mode proxies come from NativeObjectProxy and objectTable is not consulted.
    if (Dispatch.isNativeMode()) {
      return NativeObjectProxy.proxyFor(object);
    }
    else {
      return (ObjectProxy)objectTable.get(object);
    }
  }

  static void export(Object object, ExportEntry entry) {
    objectTable.put(object, entry);
  }

  static StdObjRef marshal(Object object, Uuid iid, AuthInfo authn) throws IOException {

	StdObjRef result = null;

    // Objects that already carry a reference, whether wrapped, dispatch-based or a raw StdObjRef,
    // are not exported again; the existing reference is narrowed to iid with the given
    // authentication.
    if (object instanceof RemoteObjRef) {
      RemoteObjRef jl = (RemoteObjRef)object;
      result = jl.getJintegraDispatch().getObjRef();
    }
    else if (object instanceof Dispatch) {
      Dispatch j = (Dispatch)object;
      result = j.getObjRef();
    }
    else if (object instanceof StdObjRef) {
      result = (StdObjRef)object;
    }
    if (result != null) {
      return result.queryInterface(iid, authn);
    }

    if (Dispatch.isNativeMode()) {
      // A null iid defaults to IDispatch here, and a zero thunk means no native interface, so null
      // is returned.
      if (iid == null) iid = WellKnownIds.IID_IDISPATCH;

      long thunk = NativeObjectProxy.thunkFor(object, iid.toString());

      return (thunk == 0) ? null : new NativeObjRef(iid.toString(), 0, thunk);
    }

    else {
    	ExportEntry ee = null;
      	try {
    		// only one ExportEntry used per Object
    		synchronized (objectTable) {
    			Log.log(Log.LEVEL_DEBUG, decodeString("") + object);
    			// The lookup and the possible creation happen under one lock, so two threads
    			// marshalling the same object end up with one shared ExportEntry.
    			ee = (ExportEntry) objectTable.get(object);
    			if (ee == null) {
    				ee = createExport(object);
    				// A newly created entry gets the extra count only when Dispatch.flowFlag is
    				// non-zero; an existing one always gets it.
    				if (Dispatch.flowFlag != 0) {
					ee.addRef(1);
					Log.log(Log.LEVEL_DEBUG, decodeString(""));
    				}
    			} else {
    				// addref during marshalling
    				ee.addRef(1);
    				Log.log(Log.LEVEL_DEBUG, decodeString(""));
    			}
    		}

    		if (iid == null) {
    			// A null iid yields the entry's standard reference rather than a queried
    			// interface.
    			return ee.getStdObjRef();
    		}
    		return ee.queryInterface(iid);
    	} finally {
    		// Runs whenever an entry was found or created, including when queryInterface throws,
    		// and drops one count.
    		if (ee != null ) {
    			// release addref during marshalling
    			ee.release(1L);
    		}
    	}
    }
  }

  private static ExportEntry createExport(Object object) throws MarshalException {
	ExportEntry result = null;
    // An installed checker can veto the export; the refusal surfaces as a MarshalException
    // carrying an access-denied code.
    if (exportChecker != null && !exportChecker.exportAllowed(object)) {
      Log.log(Log.LEVEL_DEBUG, decodeString("") + object + decodeString(""));
      throw new MarshalException(2147549467L); // RPC_E_ACCESS_DENIED
    }

    // fall back to the default context when the executor supplies none
    Object context = executor.getCurrentThreadContext();
    if (context == null) {
      context = ContextProvider.defaultContext();
    }
    result = new ExportEntry(object, context);
    // The caller in marshal holds the objectTable lock, so this put is the only insert for this
    // object during that call.
    objectTable.put(object, result);
  	return result;
  }

  static void expireEntries() {

    // One timestamp serves the whole pass, so every entry is judged against the same cutoff.
    long cutoff = System.currentTimeMillis();
    Log.log(Log.LEVEL_DEBUG, decodeString(""));
    for (Enumeration enumeration = objectTable.elements(); enumeration.hasMoreElements();) {
      ExportEntry entry = (ExportEntry) enumeration.nextElement();

      // Entries whose context is a Jvm are skipped by this sweep.
      if (!(entry.getContext() instanceof Jvm)) {
        entry.getRemainingTime(cutoff);
      }
    }

    Log.log(Log.LEVEL_DEBUG, decodeString(""));
  }

  static void flushZeroCounts() {
    long cutoff = System.currentTimeMillis();
    Log.log(Log.LEVEL_DEBUG, decodeString(""));
    for (Enumeration enumeration = objectTable.elements(); enumeration.hasMoreElements();) {
      ObjectProxy jp = (ObjectProxy) enumeration.nextElement();
      synchronized (jp) {
        // countZeroTime of -1 or 0 means no expiry is pending; any other value is a timestamp
        // compared with the cutoff.
        if (jp.countZeroTime == -1 || jp.countZeroTime == 0) continue;

        if (jp.countZeroTime < cutoff) {
          Log.log(Log.LEVEL_DEBUG, decodeString("") + jp);
          // Setting -1 before expire, under the proxy's lock, keeps a later sweep from expiring
          // the same proxy again.
          jp.countZeroTime = -1;
          jp.expire();
        }
      }
    }

    Log.log(Log.LEVEL_DEBUG, decodeString(""));
  }

  private static Hashtable longToEntry;
  private static Hashtable uuidToEntry;
  private static Uuid sessionId;
  private static long startTime;
  private int generation;
  private static volatile int idCounter;
  private static Executor executor = Dispatch.getExecutor();
  private static ConnectionHost connection;
  static JHashtable objectTable;
  private static boolean licensed = false;
  private static ObjectExportChecker exportChecker = null;
  static {
    // Runs once at class load, so the session id and start time are fixed for the life of the
    // class.
    longToEntry = new Hashtable();
    uuidToEntry = new Hashtable();
    sessionId = new Uuid();
    startTime = System.currentTimeMillis();
    objectTable = new JHashtable();
  }


  /**
   * Guards loop bounds read from the wire; a count of zero passes and leaves the loops empty.
   */
  private static void checkCount(int count) throws IOException {
    if (count < 0) {
      throw new IOException("Invalid element count: " + count);
    }
  }

  /**
   * Every element must be a Long, which holds for the result vectors built by both handlers; an
   * empty vector gives an empty array.
   */
  private static long[] toLongArray(Vector values) {
    long[] result = new long[values.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = ((Long) values.elementAt(i)).longValue();
    }
    return result;
  }

  /**
   * XORs each character with the key at index i modulo the key length; since XOR is its own
   * inverse, applying it twice returns the input, and an empty input returns an empty string.
   */
  private static String decodeString(String input) {
        char[] b = input.toCharArray();
        for (int i = 0, iLen = b.length; i < iLen; i++) {
            b[i] = (char) (b[i] ^ keys[i % keys.length]);
        }
        return new String(b);
    }

    private static int[] keys = {17, 23, 37, 107, 22};
}
