package com.lantelio.java2com;

import java.util.Enumeration;
import java.util.Hashtable;

class EntryIndex
{
  Section
      firstSection,
      secondSection,
      thirdSection,
      fourthSection,
      fifthSection;
  Hashtable
      valuesByKey = new Hashtable(),
      stringsByKey = new Hashtable();

  EntryIndex(Section data)
  {
    firstSection=(Section)data.children.elementAt(0);
    secondSection=(Section)data.children.elementAt(1);
    thirdSection=(Section)data.children.elementAt(2);
    fourthSection=(Section)data.children.elementAt(3);
    fifthSection=(Section)data.children.elementAt(4);
    Section entry;
    String key;
    String[]strings;
    for(
	Enumeration entries=fourthSection.children.elements();
	entries.hasMoreElements();
	)
    {
      entry=(Section)entries.nextElement();
      valuesByKey.put
	  (
	    entry.values.get(xorChars("")),
	    entry.values.get(xorChars(""))
	    );
    }
    for(
	Enumeration entries=fifthSection.children.elements();
	entries.hasMoreElements();
	)
    {
      entry=(Section)entries.nextElement();
      key=""+entry.values.get(xorChars(""))+"";
      strings=new String[3];
      strings[0]=""+entry.values.get(xorChars(""))+"";
      strings[1]=""+entry.values.get(xorChars(""))+"";
      strings[2]=""+entry.values.get(xorChars(""))+"";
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
      chars[charIndex]=(char)(chars[charIndex]^mapped);
    }
    return new String(chars);
  }
}
