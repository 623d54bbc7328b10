/*
 * Looks up two methods reflectively, once, during class initialization, and invokes them with the
 * current thread as receiver to read or set its context class loader. A lookup failure that
 * surfaces as an Exception is swallowed and leaves a method null. The setter then does nothing,
 * the getter returns null, and isContextLoaderAvailable reports false.
 */
package com.lantelio.java2com;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ContextClassLoaderHelper {

  /**
   * Null unless the static block's lookup succeeded; every public method checks it before use.
   */
  private static Method getContextClassLoaderMethod;
  private static Method setContextClassLoaderMethod;

  /**
   * Lazily cached classes, filled on first use inside the static block.
   */
  static Class threadClass;
  static Class classLoaderClass;

  public static void setContextClassLoader(ClassLoader classLoader) {
    // A silent no-op when the lookup failed; isContextLoaderAvailable lets callers tell in
    // advance.
    if (setContextClassLoaderMethod == null) {  return; }

    try {
      // Invocation failures are swallowed, so the caller cannot learn whether the loader was
      // actually set.
      setContextClassLoaderMethod.invoke(Thread.currentThread(), classLoader);
    }
    catch (IllegalAccessException e) {
    }
    catch (InvocationTargetException e) { }
  }

  public static ClassLoader getContextClassLoader() {
    if (getContextClassLoaderMethod == null) { return null; }

    try {
      return (ClassLoader) getContextClassLoaderMethod.invoke(Thread.currentThread());
    }
    catch (IllegalAccessException e) {
    }
    catch (InvocationTargetException e) { }

    // Null is returned both when the method is absent and when invocation fails.
    return null;
  }

  public static boolean isContextLoaderAvailable() {
    // True only when both lookups succeeded.
    return (getContextClassLoaderMethod != null && setContextClassLoaderMethod != null);
  }

  // looks the accessors up reflectively so a missing method leaves them null
  static {
    // The getter and setter are looked up in one try, so a failure on the getter skips the setter
    // too. NoSuchMethodException is caught, but the NoClassDefFoundError from loadClass is an
    // Error and escapes this catch.
    try {
      getContextClassLoaderMethod =
        ((threadClass == null)?(threadClass = loadClass(decrypt(""))):threadClass).getMethod(
          decrypt(""));

      // A one-element array, so the setter is matched by its single-parameter signature.
      Class paramTypes[] = { (classLoaderClass == null)?(classLoaderClass = loadClass(decrypt(""))):classLoaderClass };
      setContextClassLoaderMethod =
        ((threadClass == null)?(threadClass = loadClass(decrypt(""))):threadClass).getMethod(
          decrypt(""), paramTypes);
    }
    catch (Exception ignored) {
    }
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) { 
      throw new NoClassDefFoundError(e.getMessage()); }
  }

  // XORs each character with a repeating five-value key
  private static String decrypt(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 95; break;
        case 1: key = 100; break;
        case 2: key = 57; break;
        case 3: key = 34; break;
        default: key = 48; break;
      }
      // Example: at index 3, 3 % 5 = 3 selects key 34.
      chars[i] ^= (char) key;
    }
    return new String(chars);
  }
}
