/*
 * Serializable holder for the class list, type library name, output directory, two maps and items.
 */
package com.lantelio.java2com;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

class Settings
    implements Serializable
{
  String
      classes,
      typelibName,
      outputDir;
  Hashtable
      nameMappings,
      uuidsByClass;
  Vector
      items;
}
