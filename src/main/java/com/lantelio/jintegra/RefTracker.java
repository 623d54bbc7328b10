package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** Tracks AddRef counts for references held on a remote object exporter.
*/
final class RefTracker
{
  private Uuid objectUuid;
  private Endpoint connection;
  private long exportId;
  private RefPool pool;
  AuthInfo authInfo;
  private boolean released = false;

  // object UUIDs on the other machine and their AddRef counts
  private Hashtable refsByUuid = new Hashtable();

  // reference IDs and their AddRef counts
  private Hashtable refsById = new Hashtable();

  // releases batched until the next flush
  private Hashtable pendingRefs = new Hashtable();

  // whether to notify the pool once no references remain
  private static boolean releaseWhenEmpty =
      RuntimeConfig.isReleaseWhenEmpty();
  static boolean asyncRelease = Dispatch.isAsyncRelease();

  /**
  * Gets the export_id value.
  */
  long getExportId()
  {
    return exportId;
  }

  /**
  * Current number of strong references outstanding
  */
  int getStrongCount()
  {
    return pool.getStrongCount();
  }

  /**
  * Current number of weak references
  */
  int getWeakCount()
  {
    return pool.getWeakCount();
  }

  /**
  * Add to the no. of AddRefs for an object
  */
  void addRef(Uuid objectId, long objectRefId, int count)
  {
    int flag = Dispatch.controlFlag;
    Log.log(Log.LEVEL_WARN, xorDecode("") + count + xorDecode("") + objectId + xorDecode("") + objectRefId);
    RefCount newCount = new RefCount(count);  //will need this in case there isn't an existing entry
    RefCount newIdCount = new RefCount(count);
    boolean newRef = false;
    boolean newRefId = false;
    String message = "";
    Long refIdLong = new Long(objectRefId);
    int countByUuid;
    int countById;
    synchronized(this)
    {
      RefCount existingCount;
      //
      //  Keep track via the object UUID
      //
      existingCount = (RefCount)refsByUuid.get(objectId);
      Log.log(Log.LEVEL_DEBUG, xorDecode("") + existingCount);
      if(existingCount == null)
      {
        newRef = true;
      }
      if(newRef)
      {                                 // first reference
        refsByUuid.put(objectId, newCount);
        if(flag != 0)
        {
          existingCount.add(count);
        }
      }
      else
      {
        existingCount.add(count);
      }
      countByUuid = newRef ? count : existingCount.count;
      //
      // Also track via the reference ID
      //
      existingCount = (RefCount)refsById.get(refIdLong);
      Log.log(Log.LEVEL_DEBUG, xorDecode("") + existingCount);
      if(existingCount == null)
      {
        newRefId = true;
      }
      if(newRefId)
      {                                 // first reference
        refsById.put(refIdLong, newIdCount);
        if(flag != 0)
        {
          existingCount.add(count);
        }
      }
      else
      {
        existingCount.add(count);
      }
      countById = newRefId ? count : existingCount.count;
    }
    message = xorDecode("") + objectId + xorDecode("") + countByUuid;
    Log.log(Log.LEVEL_DEBUG, message + xorDecode("") + objectRefId + xorDecode("") + countById);
  }

  /**
  * Subtract from the no. of AddRefs for an object
  */
  void removeRef(Uuid objectId, long objectRefId, int count)
  {
    int flag = Dispatch.controlFlag;
    Log.log(Log.LEVEL_DEBUG, xorDecode("") + count + xorDecode("") + objectId + xorDecode("") + objectRefId);
    String message = "";
    Long objectRefIdLong = new Long(objectRefId);
    RefCount uuidCount;
    RefCount idCount;
    int countByUuid = 0;
    int countById = 0;
    synchronized(this)
    {
      //
      //  Decrement the AddRef count for the object Uuid
      //
      uuidCount = (RefCount)refsByUuid.get(objectId);
      if(uuidCount != null)
      {
        uuidCount.subtract(count);
        countByUuid = uuidCount.count;
        if(countByUuid == 0)
        {
          refsByUuid.remove(objectId);
        }
      }
      idCount = (RefCount)refsById.get(objectRefIdLong); //Remove AddRef along with handle as well
      if(idCount != null)
      {
        idCount.subtract(count);
        countById = idCount.count;
        if(countById == 0)
        {
          refsById.remove(objectRefIdLong);
        }
      }
      //
      // If no references remain, notify the pool if configured to do so
      //
      if(releaseWhenEmpty)
      {
        if(refsByUuid.size() == 0 && refsById.size() == 0)
        {
          pool.releaseExport(exportId);
        }
      }
    }
    if(uuidCount == null)
    {
      Log.logError(Messages.translate(Messages.ATTEMPT_TO_RELEASE_NON_EXISTENT,
          xorDecode(""), objectId));
    }
    if(uuidCount != null || flag != 0)
    {
      message = xorDecode("") + objectId + xorDecode("") + countByUuid;
    }
    if(countByUuid < 0)
    {                    //Too many Release()s
      Log.logError(Messages.translate(Messages.ATTEMPT_TO_RELEASE_TOO_MANY_TIMES,
          xorDecode(""), objectId));
    }
    if(idCount == null)
    {
      Log.logError(Messages.translate(Messages.ATTEMPT_TO_RELEASE_NON_EXISTENT,
          xorDecode(""), Long.toString(objectRefId)));
    }
    if(idCount != null || flag != 0)
    {
      message += xorDecode("") + objectRefIdLong +
          xorDecode("") + countById;
    }
    if(countById < 0)
    {                    //Too many Release()s
      Log.logError(Messages.translate(Messages.ATTEMPT_TO_RELEASE_TOO_MANY_TIMES,
          xorDecode(""), Long.toString(objectRefId)));
    }
    Log.log(Log.LEVEL_DEBUG, message);
  }

  /**
  * Release all references held
  */
  synchronized void releaseAll()
  {
    ReleaseTask.setSkipRelease(true);
    flushPendingRefs();
    if(refsByUuid.size() == 0)
    {
      return;
    }
    Log.log(Log.LEVEL_DEBUG,
        xorDecode("") + refsByUuid.size() + xorDecode(""));
    BatchRelease batchReleaser =
        new BatchRelease(refsByUuid);
    batchReleaser.setReferenceCounts(getStrongCount(), getWeakCount());
    try
    {
      ensureExported();
      batchReleaser.invoke(Invocation.create(
          connection, ComConstants.IID_IREM_UNKNOWN,
          null), objectUuid, exportId, ComConstants.IID_IREM_UNKNOWN);
    }
    catch(IOException ex)
    {
      Log.logError(Messages.translate(Messages.ERROR_RELEASING_ALL_OBJ_REFS, ex));
    }
    released = true;
  }

  /**
  * Add the reference IDs tracked here that the vector doesn't contain yet.
  */
  void addKeysTo(Vector exportKeys)
  {
    int flag = Dispatch.controlFlag;
    Enumeration refs = ((Hashtable)refsById.clone()).keys();
    boolean checkNext = flag == 0;
    while(true)
    {
      if(checkNext)
      {
        if(!refs.hasMoreElements())
        {
          return;
        }
        checkNext = false;
        continue;
      }
      Object id = refs.nextElement();
      while(!exportKeys.contains(id))
      {
        if(flag == 0)
        {
          exportKeys.addElement(id);
          break;
        }
      }
      checkNext = true;
    }
  }

  /**
  * Set up for maintaining and accessing a set of reference counts for an object
  * @param exportId identifier of the marshalled instance of an object
  * @param remObjectUuid The object's Uuid
  * @param connection The connection to use
  */
  RefTracker(long exportId, Uuid remObjectUuid, Endpoint connection)
  {
    Log.log(Log.LEVEL_WARN, xorDecode("") + exportId + xorDecode("") + remObjectUuid + xorDecode("") + connection);
    this.exportId = exportId;
    this.objectUuid = remObjectUuid;
    this.connection = connection;
  }

  /**
  * Set up for tracking reference counts; the connection is obtained
  * from the pool when first needed.
  * @param exportId identifier of the marshalled instance of an object
  * @param pool - the pool providing the connection and reference counts
  */
  RefTracker(long exportId, RefPool pool)
  {
    Log.log(Log.LEVEL_WARN, xorDecode("") + exportId + xorDecode("") + pool);
    this.exportId = exportId;
    this.pool = pool;
  }

  /**
  * Point the RefTracker instance at a new object and connection.
  * @param objectUuid New object UUID
  * @param connection New server connection
  */
  void reconnect(Uuid objectUuid, Endpoint connection)
  {
    Log.log(Log.LEVEL_WARN, xorDecode("") + exportId + xorDecode("") + objectUuid +
        xorDecode("") + connection.describe());
    this.objectUuid = objectUuid;
    this.connection = connection;
  }

  private void ensureExported() throws java.io.IOException
  {
    if(connection != null)
    {
      return;
    }

    Log.log(Log.LEVEL_DEBUG, xorDecode("") + this);
    synchronized(this)
    {
      if(connection == null)
      {
        pool.connect(this, authInfo);
      }
    }
  }

  /**
      * Talk to remote endpoint and do the AddRef of the object,
      * then record the AddRef locally.
      * @param authInfo - authentication to use for the call
      */
  void addRefRemote(Uuid remoteObjUID, long objectRefId, int count,
      AuthInfo authInfo) throws java.io.IOException
  {
    Log.log(Log.LEVEL_DEBUG, xorDecode("") + remoteObjUID);
    AddRefRequest request = new AddRefRequest(remoteObjUID, count);
    request.setReferenceCounts(getStrongCount(), getWeakCount());
    ensureExported();
    Invocation invocation =
        Invocation.create(connection, ComConstants.IID_IREM_UNKNOWN, authInfo);
    request.invoke(invocation, objectUuid, exportId, ComConstants.IID_IREM_UNKNOWN);
    addRef(remoteObjUID, objectRefId, count);
  }

  /**
  * Remember release details for the next batched flush.
  */
  void addPendingRef(Uuid objectRef, long refId, int count)
  {
    RefCount existingCount;
    RefCount newCount = new RefCount(count);      // in case there wasn't one before
    synchronized(this)
    {
      existingCount = (RefCount)pendingRefs.get(objectRef);
      if(existingCount == null)
      {
        pendingRefs.put(objectRef, newCount);
        if(Dispatch.controlFlag != 0)
        {
          existingCount.add(count);
        }
      }
      else
      {
        existingCount.add(count);
      }
    }
  }

  /**
  * Send list of all pending (batched) releases.
  */
  void flushPendingRefs()
  {
    Log.log(Log.LEVEL_DEBUG, xorDecode(""));
    Hashtable refsToFlush;
    Hashtable newRefs = new Hashtable();
    synchronized(this)
    {
      refsToFlush = pendingRefs;
      pendingRefs = newRefs;      // swap for new refs
    }
    if(refsToFlush.size() == 0)
    {
      Log.log(Log.LEVEL_DEBUG, xorDecode(""));
      return;
    }
    Log.log(Log.LEVEL_WARN,
        "" + this + xorDecode("") + refsToFlush.size() + xorDecode(""));
    BatchRelease batchReleaser = new BatchRelease(refsToFlush);
    batchReleaser.setReferenceCounts(getStrongCount(), getWeakCount());
    try
    {
      Log.log(Log.LEVEL_DEBUG,
          this + xorDecode(""));
      ensureExported();
      Log.log(Log.LEVEL_DEBUG, this + xorDecode(""));
      Invocation invocation =
          Invocation.create(connection, ComConstants.IID_IREM_UNKNOWN, null);
      Log.log(Log.LEVEL_DEBUG, this + xorDecode(""));
      batchReleaser.invoke(invocation, objectUuid, exportId, ComConstants.IID_IREM_UNKNOWN);
      Log.log(Log.LEVEL_DEBUG, xorDecode(""));
    }
    catch(IOException ex)
    {
      Log.logError(Messages.translate(Messages.ERROR_RELEASING_BATCHED_OBJ_REFS,
          refsToFlush, ex));
    }
  }

  /**
  * Request remote machine release an object reference we are holding a reference to.
  * This may either be done asynchronously or not.
  */
  void releaseRefRemote(Uuid remoteObjUID, long objectRefId,
      int count, boolean releaseNow, AuthInfo authInfo) throws java.io.IOException
  {
    if(asyncRelease && !releaseNow)
    {
      Dispatch.getExecutor().executeOnce(new
          ReleaseTask(this, remoteObjUID, objectRefId, count),
          null, null);
    }
    else
    {
      removeRef(remoteObjUID, objectRefId, count);
      BatchRelease batchReleaser = new BatchRelease(remoteObjUID, count);
      batchReleaser.setReferenceCounts(getStrongCount(), getWeakCount());
      try
      {
        ensureExported();
        Invocation invocation =
            Invocation.create(connection, ComConstants.IID_IREM_UNKNOWN, authInfo);
        batchReleaser.invoke(invocation, objectUuid, exportId, ComConstants.IID_IREM_UNKNOWN);
      }
      catch(IOException ex)
      {          throw ex;}
    }
  }

  /**
  * Query the remote object for an interface
  */

  StdObjRef queryInterface(Uuid remoteObjUID, Uuid iid, AuthInfo authInfo)
      throws java.io.IOException
  {
    checkNotReleased();
    Log.log(Log.LEVEL_DEBUG, xorDecode("") + iid +
        xorDecode("") + remoteObjUID);
    if(iid == null)
    {
      throw new NullPointerException();
    }
    QueryInterfaceRequest request =
        new QueryInterfaceRequest(remoteObjUID, iid);
    request.setReferenceCounts(getStrongCount(), getWeakCount());
    ensureExported();
    Invocation invocation =
        Invocation.create(connection, ComConstants.IID_IREM_UNKNOWN, authInfo);
    request.invoke(invocation, objectUuid, exportId, ComConstants.IID_IREM_UNKNOWN);
    if(request.getResult() == null)
    {
      Log.logError(Messages.translate(
          Messages.RESPONSE_FROM_REM_QUERY_INTERFACE_FOR_IID,
          iid, remoteObjUID));
      return null;
    }
    StdObjRef result = request.getResult();
    // associate the returned reference with this tracker
    result.attach(pool.getOwner(), this, iid);
    return result;
  }

  /**
  * Do the RPC on the remote machine
  */

  void invokeRpc(Uuid remoteObjUID, Rpc request, Uuid iid,
      AuthInfo authInfo) throws java.io.IOException
  {
    checkNotReleased();
    ensureExported();
    Invocation invocation = Invocation.create(connection, iid, authInfo);
    invocation.setInterfaceId(iid);
    request.setReferenceCounts(getStrongCount(), getWeakCount());
    request.invoke(invocation, remoteObjUID, exportId, iid);
  }

  /**
  * Throw an exception if all references have been released.
  */
  private void checkNotReleased()
  {
    if(released)
    {
      String message = Messages.translate(
          Messages.CANNOT_USE_COM_OBJS, xorDecode(""));
      Log.logError(message);
      throw new RuntimeException(message);
    }
  }

  /**
  * Return a string representation of the object reference which can be output
  * in debug messages.
  */
  public String toString()
  {
    return Messages.translate(Messages.REM_OBJECT_EXPORTER_TO_STRING,
        Long.toHexString(exportId), connection);
  }

  private static String xorDecode(String src)
  {
    char[] chars = src.toCharArray();
    for(int i = 0, n = chars.length; i < n; ++i)
    {
      chars[i] ^= i % 5 == 0 ? 96
          : i % 5 == 1 ? 35 : i % 5 == 2 ? 23 : i % 5 == 3 ? 102 : 41;
    }
    return new String(chars);
  }

}
