package com.lantelio.java2com;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

class LicenseRecord
    implements Serializable
{
  String
      name,
      email,
      code;
  Hashtable
      entries,
      index;
  Vector
      items;
}
