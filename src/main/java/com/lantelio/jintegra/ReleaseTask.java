package com.lantelio.jintegra;

import com.lantelio.spi.Executable;

/** Releases an object reference; may be run asynchronously.
*/
class ReleaseTask implements Executable
{
  private RefTracker exporter = null;
  private Uuid objectId = null;
  private long refId;
  private int count;
  static boolean skipRelease = false;
  static Class exporterClass;

  /**
  * Remember details of the object reference to be removed
  * @param removeFrom tracker holding the AddRef counts for this object
  * @param objectId Object reference ID
  * @param refId ID of this particular reference to the object
  * @param count No. of references to remove
  */
  ReleaseTask(RefTracker removeFrom, Uuid objectId, long refId, int count)
  {
    this.exporter = removeFrom;
    this.objectId = objectId;
    this.refId = refId;
    this.count = count;
  }

  /**
  * Sets whether releases are skipped by all release tasks.
  * @param skipReleases true if we shouldn't try to release
  */
  static void setSkipRelease(boolean skipReleases)
  {
    skipRelease = skipReleases;
  }

  /**
  * Release method body.
  */
  public void execute()
  {
    try
    {
      synchronized(exporterClass == null ? exporterClass = loadClass(
          xorDecode("")) : exporterClass)
      {
          if(!skipRelease)
          {
            exporter.removeRef(objectId, refId, count);
            exporter.addPendingRef(objectId, refId, count);
          }
      }
    }
    catch(Exception ex)
    {
      Log.logError(Messages.translate(Messages.RELEASER_GOT_EXCEPTION, ex, objectId));
    }
  }

  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch(ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  private static String xorDecode(String src)
  {
    char[] chars = src.toCharArray();
    for(int i = 0, n = chars.length; i < n; ++i)
    {
      chars[i] ^= i % 5 == 0 ? 26
          : i % 5 == 1 ? 102 : i % 5 == 2 ? 122 : i % 5 == 3 ? 119 : 6;
    }
    return new String(chars);
  }

}
