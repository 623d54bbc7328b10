package com.lantelio.spi;

/**
 * Looks up a setting by its name; null when it is not set.
 */
public interface PropertySource {

  String getStringProperty(String name);
}
