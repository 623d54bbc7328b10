/*
 * Reads runtime settings by key from a PropertySource that Manager supplies once, when the class
 * is initialised. Each accessor decodes its key with xorDecode and goes through lookupString. Flag
 * accessors report only whether a key is present. Numeric accessors parse the string and fall back
 * to a default when the key is missing or will not parse. getPortOrRandom, the two part parsers
 * and getStringWithFallback add small rules on top of these lookups.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Manager;
import com.lantelio.spi.PropertySource;

/**
* Looks up runtime settings from the configured property source.
* Each accessor returns the setting or its default value.
*
* @see PropertySource
*/

class RuntimeConfig
{
  static Class managerClass;
  static Class sourceClass;
  /**
   * Runs during class initialisation, filling managerClass and sourceClass the first time. If
   * either class cannot be found, loadClass throws NoClassDefFoundError, the class cannot
   * initialise, and no accessor here can be used.
   */
  private static PropertySource source = (PropertySource)Manager.get(
      managerClass == null ? managerClass = loadClass(xorDecode("")) : managerClass,
      sourceClass == null ? sourceClass = loadClass(xorDecode("")) : sourceClass);

  static String getStringSetting1()
  {
    return lookupString(xorDecode(""));
  }

  static boolean isFlagSetting1()
  {
    return hasSetting(xorDecode(""));
  }

  static boolean isFlagSetting2()
  {
    return hasSetting(xorDecode(""));
  }

  static boolean isFlagSetting3()
  {
    return hasSetting(xorDecode(""));
  }

  static boolean isFlagSetting4()
  {
    return hasSetting(xorDecode(""));
  }

  static int getIntSetting1()
  {
    return lookupInt(xorDecode(""), -1);
  }

  static int getIntSetting2()
  {
    return lookupInt(xorDecode(""), -1);
  }

  static long getLongSetting1()
  {
    return lookupLong(xorDecode(""), 0);
  }

  static int getIntSetting3()
  {
    return lookupInt(xorDecode(""), 0);
  }

  static long getTimeoutMillis()
  {
    return lookupLong(xorDecode(""), 300000);
  }

  static String getDefaultCredentials()
  {
    return lookupString(xorDecode(""));
  }

  static boolean isFlagSetting5()
  {
    return hasSetting(xorDecode(""));
  }

  static int getPoolSize()
  {
    return lookupInt(xorDecode(""), 20);
  }

  static boolean isFlagSetting6()
  {
    return hasSetting(xorDecode(""));
  }

  static boolean isFlagSetting7()
  {
    return hasSetting(xorDecode(""));
  }

  static boolean isUseThreadContext()
  {
    return hasSetting(xorDecode(""));
  }

  static boolean isActivationDebugLogging()
  {
    return hasSetting(xorDecode(""));
  }

  static boolean isReleaseWhenEmpty()
  {
    return hasSetting(xorDecode(""));
  }

  /**
   * A port of -1 is first replaced by a random port from 1025 to 4024; for example, a random value
   * of 0.5 gives 1025 + 1500 = 2525. A configured value that parses as an int still takes
   * precedence over both.
   */
  static int getPortOrRandom(int port)
  {
    if(port == -1)
    {
      port = 1025 + (int)(Math.random() * 3000);
    }
    return lookupInt(xorDecode(""), port);
  }

  static boolean isFlagSetting11()
  {
    return hasSetting(xorDecode(""));
  }

  static String getStringSetting3()
  {
    return lookupString(xorDecode(""));
  }

  static int getIntSetting4()
  {
    return lookupInt(xorDecode(""), 0);
  }

  static boolean isFlagSetting12()
  {
    return hasSetting(xorDecode(""));
  }

  static boolean isIncludeFreeMemory()
  {
    return hasSetting(xorDecode(""));
  }

  static boolean isTimestampedLogFile()
  {
    return hasSetting(xorDecode(""));
  }

  static String getDebugLog()
  {
    return lookupString(xorDecode(""));
  }

  static int getLogLevel()
  {
    return lookupInt(xorDecode(""), 0);
  }

  static boolean isFlagSetting15()
  {
    return hasSetting(xorDecode(""));
  }

  static boolean isFlagSetting16()
  {
    return hasSetting(xorDecode(""));
  }

  static boolean isFlagSetting17()
  {
    return hasSetting(xorDecode(""));
  }

  static boolean isFlagSetting18()
  {
    return hasSetting(xorDecode(""));
  }

  static boolean useMainThreadGroup()
  {
    return hasSetting(xorDecode(""));
  }

  static int getIdleReleaseMinutes()
  {
    return lookupInt(xorDecode(""), 6);
  }

  /**
   * Parses the text before the separator of the setting named by the decoded prefix plus key. An
   * absent setting gives 0, but a separator or number that doesn't fit throws, because there is no
   * catch here as there is in lookupInt.
   */
  static int getIntPrefixPart(String key)
  {
    int part = 0;
    String setting = lookupString(xorDecode("") + key);
    if(setting != null)
    {
      part = Integer.parseInt(setting.substring(0, setting.indexOf("")));
    }
    return part;
  }

  /**
   * Parses the text after the separator, like getIntPrefixPart, with the same 0 default and the
   * same uncaught parse errors.
   */
  static int getIntSuffixPart(String key)
  {
    int part = 0;
    String setting = lookupString(xorDecode("") + key);
    if(setting != null)
    {
      part = Integer.parseInt(setting.substring(setting.indexOf("") + 1));
    }
    return part;
  }

  /**
   * The second key is consulted only when the first has no value, so a value under the first key
   * always wins.
   */
  static String getStringWithFallback()
  {
    String value = lookupString(xorDecode(""));
    if(value == null)
    {
      value = lookupString(xorDecode(""));
    }
    return value;
  }

  static int getIntSetting7()
  {
    return lookupInt(xorDecode(""), 0);
  }

  static boolean isFlagSetting20()
  {
    return hasSetting(xorDecode(""));
  }

  static long getLogFlushThreshold()
  {
    return lookupLong(xorDecode(""), 0);
  }

  static boolean isFlagSetting21()
  {
    return hasSetting(xorDecode(""));
  }

  static boolean isFlagSetting22()
  {
    return hasSetting(xorDecode(""));
  }

  static boolean isFlagSetting23()
  {
    return hasSetting(xorDecode(""));
  }

  static boolean isFlagSetting24()
  {
    return hasSetting(xorDecode(""));
  }

  private static String lookupString(String key)
  {
    return source.getStringProperty(key);
  }

  /**
   * Any Throwable, including a NumberFormatException, leaves the default in place; for example, a
   * value of "abc" with default 20 gives 20.
   */
  private static int lookupInt(String key, int defaultValue)
  {
    int res = defaultValue;
    try
    {
      String setting = lookupString(key);
      if(setting != null)
      {
        res = Integer.parseInt(setting);
      }
    }
    catch(Throwable ex)
    {
      /* Ignore */}
    return res;

  }

  /**
   * Works the same as lookupInt but parses a long, so values beyond the int range are accepted.
   */
  private static long lookupLong(String key, long defaultValue)
  {
    long res = defaultValue;
    try
    {
      String setting = lookupString(key);
      if(setting != null)
      {
        res = Long.parseLong(setting);
      }
    }
    catch(Throwable ex)
    {
      /* Ignore */}
    return res;
  }

  /**
   * Only presence counts, so a setting whose value is "false" still reads as true.
   */
  private static boolean hasSetting(String key)
  {
    return lookupString(key) != null;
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

  /**
   * XORs each char with one of five constants chosen by its position mod 5; for example, index 0
   * uses 43 and index 6 uses 32. Applying it twice restores the input.
   */
  private static String xorDecode(String src)
  {
    char[] chars = src.toCharArray();
    for(int i = 0, n = chars.length; i < n; ++i)
    {
      chars[i] ^= i % 5 == 0 ? 43
          : i % 5 == 1 ? 32 : i % 5 == 2 ? 6 : i % 5 == 3 ? 53 : 31;
    }
    return new String(chars);
  }

}
