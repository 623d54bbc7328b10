/*
 * Reads the settings tree from a parsed root element: its first five children are taken by
 * position and a sixth is optional. Entries under the fourth child fill nameChanges with one
 * attribute as key and another as value, and entries under the fifth fill uuidsByClass with a
 * class name mapped to a three-element array of class id, interface id and event interface id.
 */
package com.lantelio.java2com;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * resolves xml with name changes
 */
class NameMappings {

  XmlElement       classesElement, typelibElement, autoSaveElement, nameChangesElement,
   uuidsElement, sixthElement;

  Hashtable        nameChanges = new Hashtable(),
   uuidsByClass = new Hashtable();

  NameMappings(XmlElement main) {
    // elementAt throws ArrayIndexOutOfBoundsException when the root has fewer than five children,
    // so construction fails instead of leaving fields null.
    this.classesElement = (XmlElement)main.children.elementAt(0);
    this.typelibElement = (XmlElement)main.children.elementAt(1);
    this.autoSaveElement = (XmlElement)main.children.elementAt(2);
    this.nameChangesElement = (XmlElement)main.children.elementAt(3);
    this.uuidsElement = (XmlElement)main.children.elementAt(4);
    Enumeration entries = nameChangesElement.children.elements();
    while (true) {
      if (!entries.hasMoreElements()) break;
      XmlElement entry = (XmlElement)entries.nextElement();
      // Hashtable rejects null keys and values, so an entry missing either attribute throws
      // NullPointerException here; a repeated key keeps the last value.
      nameChanges.put(entry.attributes.get(decodeString("")),
       entry.attributes.get(decodeString("")));
    }
    entries = this.uuidsElement.children.elements();
    while (true) {
      if (!entries.hasMoreElements()) break;
      XmlElement entry = (XmlElement)entries.nextElement();
      // Appending "" turns a missing attribute into the text "null", so these entries do not throw
      // for absent attributes.
      String className = entry.attributes.get(decodeString(""))+"",
       classId = entry.attributes.get(decodeString(""))+"",
       iid = entry.attributes.get(decodeString(""))+"",
       eventIid = entry.attributes.get(decodeString(""))+"";
      String[] uuids = {classId, iid, eventIid};
      uuidsByClass.put(className, uuids);
    }
    // Only the optional sixth child is guarded; any failure leaves sixthElement null.
    try {
      sixthElement = (XmlElement)main.children.elementAt(5);
    } catch (Exception e) {
      sixthElement = null;
    }
  }

  /**
   * Same position-keyed XOR as in Messages, with its own five values.
   */
  private static String decodeString(String line) {char[] string = line.toCharArray();
for (int n = string.length, c = 0; c < n; ++c) {string[c] ^= (c % 5 == 0 ? 34 : c % 5 == 1 ? 33 : c % 5 == 2 ? 127 : c % 5 == 3 ? 43 : 54);} return new String(string);
}
}
