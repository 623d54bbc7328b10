package com.lantelio.jintegra;

public class Version {

  /**
   * Returns Banner's version text, read afresh on each call.
   */
  public static String getVersion() {
    return Banner.versionString;
  }
}
