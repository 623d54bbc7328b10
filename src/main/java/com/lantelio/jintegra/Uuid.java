package com.lantelio.jintegra;

import java.util.UUID;

/**
 * A universally unique identifier, in its 36-character 8-4-4-4-12 text form.
 */
public class Uuid {

  private UUID value;

  /**
   * Makes a new random Uuid.
   */
  public Uuid() {
    value = UUID.randomUUID();
  }

  /**
   * Parses the 8-4-4-4-12 text form.
   */
  public Uuid(String text) {
    // Text not in the 8-4-4-4-12 form throws IllegalArgumentException.
    value = UUID.fromString(text);
  }

  public String toString() {
    return value.toString();
  }

  /**
   * Equal exactly when the wrapped values are, and hashCode follows them, so a Uuid can serve as a
   * Hashtable key.
   */
  public boolean equals(Object other) {
    return other instanceof Uuid && value.equals(((Uuid) other).value);
  }

  public int hashCode() {
    return value.hashCode();
  }
}
