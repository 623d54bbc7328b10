/*
 * Orders JarEntry objects by entry name with String.compareTo, so entries sort by UTF-16 code
 * unit; an argument that is not a JarEntry raises ClassCastException.
 */
package com.lantelio.java2com;

import java.util.Comparator;
import java.util.jar.JarEntry;

class JarEntryComparator implements Comparator {
    private final ClassTreeViewPanel panel;

    JarEntryComparator(ClassTreeViewPanel panel) {
      this.panel = panel;
    }

    public int compare(Object o1, Object o2) {
      JarEntry cn1 = (JarEntry)o1;
      JarEntry cn2 = (JarEntry)o2;
      return cn1.getName().compareTo(cn2.getName());
    }
  }
