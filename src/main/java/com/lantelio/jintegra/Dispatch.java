/*
 * Holds two package-wide static fields, an int flag and a text.
 */
package com.lantelio.jintegra;

class Dispatch {

  static int branchFlag = 0;

  static String environmentInfo = "";
}
