package com.lantelio.spi;

/**
 * Hands out service objects: the provider class makes the service for its client class.
 */
public class Manager {

  /**
   * Returns the object that the provider makes for the client, made with the provider's
   * constructor that takes the client class where it has one, else with its no-argument one;
   * null when none can be made.
   */
  public static Object get(Class client, Class provider) {
    try {
      return provider.getConstructor(new Class[] { Class.class }).newInstance(new Object[] { client });
    } catch (NoSuchMethodException e) {
      // no constructor for a client: the plain one below
    } catch (Exception e) {
      return null;
    }
    try {
      return provider.newInstance();
    } catch (Exception e) {
      return null;
    }
  }
}
