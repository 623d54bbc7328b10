package com.lantelio.jintegra;

import com.lantelio.spi.Executable;

/** Runs housekeeping repeatedly; safe to start more than once,
* only one instance is ever scheduled.
*/
class CleanupTask implements Executable
{
  private static CleanupTask instance = null;

  /**
  * Cleanup task body.
  */
  public void execute()
  {
    Housekeeping.runCleanup();
  }

  /**
  * Start the CleanupTask so that housekeeping runs repeatedly -
  * only one instance of this will ever be started but multiple calls to
  * the method are safe.
  */
  static synchronized void ensureScheduled()
  {
    if(instance != null)
    {
      return;
    }
    instance = new CleanupTask();
    Dispatch.getExecutor().executeRepeatedly(instance, ObjectProxy.cleanupInterval);
  }

}
