/*
 * Reads five sections from a parsed XML element and builds two lookup tables from them. The
 * children of the fourth section fill valuesByKey with attribute-to-attribute pairs. The children
 * of the fifth section fill stringsByKey, mapping one attribute to three others.
 */
package com.lantelio.java2com;

import java.util.Enumeration;
import java.util.Hashtable;

class EntryIndex
{
  XmlElement
      firstSection,
      secondSection,
      thirdSection,
      fourthSection,
      fifthSection;
  Hashtable
      valuesByKey = new Hashtable(),
      stringsByKey = new Hashtable();

  EntryIndex(XmlElement data)
  {
    // The element must have at least five children, or elementAt throws.
    firstSection=(XmlElement)data.children.elementAt(0);
    secondSection=(XmlElement)data.children.elementAt(1);
    thirdSection=(XmlElement)data.children.elementAt(2);
    fourthSection=(XmlElement)data.children.elementAt(3);
    fifthSection=(XmlElement)data.children.elementAt(4);
    XmlElement entry;
    String key;
    String[]strings;
    for(
	Enumeration entries=fourthSection.children.elements();
	entries.hasMoreElements();
	)
    {
      entry=(XmlElement)entries.nextElement();
      // Hashtable.put throws if either attribute is missing, and a repeated key replaces the
      // earlier value.
      valuesByKey.put
	  (
	    entry.attributes.get(xorChars("")),
	    entry.attributes.get(xorChars(""))
	    );
    }
    for(
	Enumeration entries=fifthSection.children.elements();
	entries.hasMoreElements();
	)
    {
      entry=(XmlElement)entries.nextElement();
      // Concatenating with "" turns a missing attribute into the text "null" instead of failing.
      key=""+entry.attributes.get(xorChars(""))+"";
      strings=new String[3];
      strings[0]=""+entry.attributes.get(xorChars(""))+"";
      strings[1]=""+entry.attributes.get(xorChars(""))+"";
      strings[2]=""+entry.attributes.get(xorChars(""))+"";
      stringsByKey.put
	  (key,strings)
	  ;
    }
  }

  // decodes a string masked with a repeating five-character XOR key
  private static String xorChars(String data)
  {
    char[] chars=data.toCharArray();
    char mapped;
    for(
	int charIndex=0,length=chars.length;
	charIndex<length;
	charIndex++
      )
    {
      switch(charIndex%5)
      {
	case 0:mapped=11;break;
	case 1:mapped=81;break;
	case 2:mapped=47;break;
	case 3:mapped=52;break;
	default:mapped=119;break;
      }
      // XOR is its own inverse, so applying the same key twice restores the input.
      chars[charIndex]=(char)(chars[charIndex]^mapped);
    }
    return new String(chars);
  }
}
