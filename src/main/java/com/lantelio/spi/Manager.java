package com.lantelio.spi;

/**
 * Hands out service objects: the provider class makes the service for its client class.
 */
public class Manager {

  /**
   * Returns a new instance of the provider, the service for the client; null when
   * none can be made.
   */
  public static Object get(Class client, Class provider) {
    try {
      // Any failure to instantiate, such as no accessible no-argument constructor, gives null
      // instead of an exception.
      return provider.newInstance();
    } catch (Exception e) {
      return null;
    }
  }
}
