/*
 * Routes the package's diagnostic messages to a Logger obtained from Manager, filtered by a global
 * level from 0 to 3. Static setup runs in textual order. It creates the logger, fills the prefix
 * tables, and then reads RuntimeConfig to choose a file or System.err as output. log checks the
 * level, optionally adds free memory, and may switch to a new file every flushThreshold messages
 * by calling logImmediately again. logImmediately also writes a banner of environment details
 * straight to the logger.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Logger;
import com.lantelio.spi.Manager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Log {
    /*
    * The logger instance.
    */
    private static Logger logger;

  static {
   // The class fields are still null when this first block runs, so each class is loaded once here
   // and cached in them.
   logger = (Logger) Manager.get(
       Log.loggerClassPrimary == null ? (Log.loggerClassPrimary = loadClass(
           decodeString(""))
           ) : Log.loggerClassPrimary,
       Log.loggerClassFallback == null ? (Log.loggerClassFallback = loadClass(
           decodeString(""))) :
           Log.loggerClassFallback);
   }

   final static int LEVEL_NONE  = 0;
   final static int LEVEL_ERROR = 1;
   final static int LEVEL_WARN  = 2;
   final static int LEVEL_DEBUG = 3;

  /**
   * Indexed by level; entry 0 is the empty prefix.
   */
  final static String[] levelPrefixes = { "", decodeString(""), decodeString(""), decodeString("") };
  final static String[] levelNames    = { decodeString(""), decodeString(""), decodeString(""), decodeString("") };
  static SimpleDateFormat dateFormat = new SimpleDateFormat(decodeString(""));

  final static boolean flushOnWrite = true;
  final static boolean includeMemory = true;
  /**
   * Starts at debug. The static block below sets it only when the configured level is non-zero.
   */
  static int logLevel = LEVEL_DEBUG;
  static long flushThreshold = 0L;
  static long messageCount = 0;
  static String logFileName;

  static boolean includeFreeMemory = RuntimeConfig.isIncludeFreeMemory();

  static Class loggerClassPrimary;
  static Class loggerClassFallback;
  public static boolean enabled;

  static {
    String debugLog = RuntimeConfig.getDebugLog();
    int logLevel = RuntimeConfig.getLogLevel();
    // A configured level of 0 leaves output unchanged. Otherwise a configured debug log file takes
    // precedence over System.err.
    if (logLevel != 0)
    {
      if (debugLog != null) {
        logImmediately(logLevel, debugLog);
        if (Dispatch.branchFlag != 0) {logImmediately(logLevel, System.err);}
      }
      else
      {
        logImmediately(logLevel, System.err);
      }
    }
    // Assigned after logImmediately has run, so the first file is timestamped only when
    // isTimestampedLogFile holds.
    flushThreshold = RuntimeConfig.getLogFlushThreshold();
  }

  /*
  * Returns whether debug level messages are being traced.
  *
  */
  static boolean isDebugEnabled()
  {
    return logLevel >= LEVEL_DEBUG;
  }
/*
* Sets the global log level and directs log output to the named file.
*
* @param logLevel log level
* @param fileName name of log file
*/
  public static void logImmediately(int logLevel, String fileName)
  {
    // Keeps the plain name so later rollovers can stamp it again.
    logFileName = fileName;
    try
    {
      if (flushThreshold != 0
       || RuntimeConfig.isTimestampedLogFile())
      {
        // create one file per flush
        int extPos = fileName.lastIndexOf('.');
        // A name without a dot is used unchanged; "app.log" becomes "app" plus timestamp plus
        // ".log".
        if (extPos >= 0)
        {
          String extn = fileName.substring(extPos);
          fileName = fileName.substring(0, extPos) + timestamp() + extn;
        }
      }

      logDebug(decodeString("") + fileName);
      logImmediately(logLevel, new PrintStream(new FileOutputStream(fileName)));
    }
    catch (java.io.IOException ioe)
    {
      System.err.println(Messages.translate(
          Messages.CANNOT_CREATE_LOG_FILE, ioe));
    }
  }

  private static String timestamp() {
  return new SimpleDateFormat(decodeString(""))
      .format(new Date());
}

public synchronized static void logImmediately(int logLevel, PrintStream strm) {
    // The level must lie between 0 and 3 because it indexes levelNames and levelPrefixes.
    if (logLevel < LEVEL_NONE || logLevel > LEVEL_DEBUG) {
        throw new RuntimeException(Messages.LOG_IMMEDIATELY_INVALID_LOG_LEVEL);
    }

    if (strm == System.err) {

      // This message is logged before the new level and stream take effect, so it goes to the
      // previous output under the previous level.
      logDebug(decodeString(""));
    }

    if (strm == System.out) {

      logDebug(decodeString(""));
    }

    Log.logLevel = logLevel;

    logger.suggestOutput(strm);

    // Banner lines call logger.println directly, which skips log's level check, counter and memory
    // prefix.
    logger.println(LEVEL_WARN, decodeString("") + Banner.versionString + decodeString("") + (new Date()) + decodeString("") + Log.logLevel + decodeString("") + levelNames[Log.logLevel] + "");
    logger.println(LEVEL_WARN, decodeString("") + Dispatch.environmentInfo);

    try {
     ClassLoader ccl = Thread.currentThread().getContextClassLoader();
     logger.println(LEVEL_WARN, decodeString("") + (ccl == null ? (Object) decodeString("") : (Object)ccl));
    } catch (Throwable t) {
      logger.println(LEVEL_WARN, decodeString(""));
    }

    // Any Throwable from a property lookup is replaced by a single fallback line and does not stop
    // the stream switch.
    try {
      logger.println(LEVEL_WARN, decodeString("") + System.getProperty(decodeString("")));

      logger.println(LEVEL_WARN, decodeString("") + System.getProperty(decodeString("")));

      logger.println(LEVEL_WARN, decodeString("") + System.getProperty(decodeString("")));

      logger.println(LEVEL_WARN, decodeString("") + System.getProperty(decodeString("")));

      logger.println(LEVEL_WARN, decodeString("") + System.getProperty(decodeString("")) + "" + System.getProperty(decodeString("")) + "" + System.getProperty(decodeString("")));

    } catch (Throwable t) {
      logger.println(LEVEL_WARN, decodeString(""));
    }
  }

    static void logError(String msg) {
        log(LEVEL_ERROR, msg);
    }

    static void logDebug(String msg) {
        log(LEVEL_DEBUG, msg);
    }

    /*
    * Prints the current stack trace (for debugging).
    */
    public static void printStackTrace() {
        try {
            // Throws and catches an exception only to capture the current call stack.
            throw new Exception(Messages.DELIBERATE_EXCEPTION);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter out = new PrintWriter(sw);
            e.printStackTrace(out);
            out.flush();
            logDebug(sw.toString());
        }
    }

    /*
    * Prints the given stack trace (for debugging).
    *
    * @param th exception to print stack trace for
    */
    public static void printStackTrace(Throwable th) {
        StringWriter sw = new StringWriter();
        PrintWriter out = new PrintWriter(sw);
        th.printStackTrace(out);
        out.flush();
        logDebug(sw.toString());
    }

    private static synchronized void flushIfDue()
    {
      // Counts each logged message. Reaching the threshold resets the count and reopens
      // logFileName, which gets a new timestamped file name because flushThreshold is non-zero.
      if (logFileName != null && ++messageCount >= flushThreshold)
      {
        messageCount = 0;
        logImmediately(logLevel, logFileName);
      }
    }

    /*
    * Invokes the Logger implementation with the given message.
    * <p>
    * If free memory reporting is enabled the message is prefaced with
    * information reported from <code>Runtime.getRuntime().freeMemory()</code>
    * </p>
    *
    * @param logLevel  lowest log level at which to log message
    * @param msg message to log
    */
    public static void log(int logLevel, String msg) {
      // Messages pass only when their level is at or below the global level. For example, with a
      // global level of 2, errors and warnings are written and debug messages are dropped.
      if (logger != null && Log.logLevel >= logLevel) {

        if (flushThreshold != 0)
        {
          flushIfDue();
        }
        String memory = "";
        if (includeFreeMemory)
        {
          memory = new StringBuffer().append(decodeString("")).append(Runtime.getRuntime().freeMemory()).append("").toString();
        }

        // Lines start with epoch milliseconds, then the optional memory text, then the level
        // prefix.
        logger.println(logLevel, System.currentTimeMillis() + memory + " " + levelPrefixes[logLevel] + msg);
      }
    }

    /*
    * Instruct the Log implementation to flush contents to its designation.
    */
    public static void flush() {
        logger.flush();
    }

    /*
    * Loads a class.
    */
    static Class loadClass(String name) {
        try {
            // A missing class becomes NoClassDefFoundError, which ends the static setup that
            // called this method.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // rethrow as NoClassDefFoundError
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


 /**
  * XORs each character with a key taken from five keys by its index modulo 5.
  */
 private static String decodeString(String a) {

  char[] c=a.toCharArray();
  int len=c.length;
  for (int i = 0; i < len; i++) {
  char d = c[i];
  switch (i % 5) {
  case 0: d = (char) (d ^ 0x5E);break;
   case 1: d = (char) (d ^ 0x78); break;
   case 2: d = (char) (d ^ 0x47); break;
   case 3: d = (char) (d ^ 0x18); break;
   default: d = (char) (d ^ 0x36); break;
  }

  c[i]=d;
  }

   return new String(c);
 }

}
