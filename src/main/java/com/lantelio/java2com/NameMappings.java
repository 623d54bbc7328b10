package com.lantelio.java2com;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * resolves xml with name changes
 */
class NameMappings {

  XmlElement       firstElement, secondElement, thirdElement, fourthElement,
   fifthElement, sixthElement;

  Hashtable        nameChanges = new Hashtable(),
   memberChanges = new Hashtable();

  NameMappings(XmlElement main) {
    this.firstElement = (XmlElement)main.children.elementAt(0);
    this.secondElement = (XmlElement)main.children.elementAt(1);
    this.thirdElement = (XmlElement)main.children.elementAt(2);
    this.fourthElement = (XmlElement)main.children.elementAt(3);
    this.fifthElement = (XmlElement)main.children.elementAt(4);
    Enumeration hours = fourthElement.children.elements();
    while (true) {
      if (!hours.hasMoreElements()) break;
      XmlElement minutes = (XmlElement)hours.nextElement();
      nameChanges.put(minutes.attributes.get(decodeString("")),
       minutes.attributes.get(decodeString("")));
    }
    hours = this.fifthElement.children.elements();
    while (true) {
      if (!hours.hasMoreElements()) break;
      XmlElement minutes = (XmlElement)hours.nextElement();
      String aType = minutes.attributes.get(decodeString(""))+"",
       aName = minutes.attributes.get(decodeString(""))+"",
       nameType = minutes.attributes.get(decodeString(""))+"",
       nameName = minutes.attributes.get(decodeString(""))+"";
      String[] n = {aName, nameType, nameName};
      memberChanges.put(aType, n);
    }
    try {
      sixthElement = (XmlElement)main.children.elementAt(5);
    } catch (Exception e) {
      sixthElement = null;
    }
  }

  private static String decodeString(String line) {char[] string = line.toCharArray();
for (int n = string.length, c = 0; c < n; ++c) {string[c] ^= (c % 5 == 0 ? 34 : c % 5 == 1 ? 33 : c % 5 == 2 ? 127 : c % 5 == 3 ? 43 : 54);} return new String(string);
}
}
