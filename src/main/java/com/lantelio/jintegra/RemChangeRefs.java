/*
 * Encodes and decodes a reference-change request, plus the fields of its reply. The request
 * carries a reference count, a requested count and two lists of 64-bit values to add and delete.
 * writeRequest and readRequest use the same field order, so a request written by one side can be
 * read back by the other. readResponse fills refCount, publicRefs and privateRefs.
 * writeReleaseRequest is a shorter form.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

class RemChangeRefs extends Rpc
{
  /**
   * Elements must be Long, because writeRequest casts each one and throws ClassCastException
   * otherwise.
   */
  Vector addRefs;
  Vector delRefs;
  long refCount;
  int publicRefs;
  long privateRefs;
  int requestedRefs;

  public Vector getAdd()
  {
    return this.addRefs;
  }

  public Vector getDel()
  {
    return this.delRefs;
  }

  long getRefCount() {
    return this.refCount;
  }

  void setRefCount(long refCount) {
    this.refCount = refCount;
  }

  RemChangeRefs(Vector addRefs, Vector delRefs, long refCount, int requestedRefs)
  {
    this.addRefs = addRefs;
    this.delRefs = delRefs;
    this.refCount = refCount;
    this.requestedRefs = requestedRefs;
  }

  /**
   * Starts with empty lists, so writeRequest sends two zero-length arrays.
   */
  RemChangeRefs()
  {
    this.addRefs = new Vector();
    this.delRefs = new Vector();
  }

  String getName()
  {
    return decodeString("");
  }

  void writeRequest(NDROutputStream output)
    throws IOException
  {
    output.beginStruct(decodeString(""));

    output.writeHyper(this.refCount, decodeString(""), decodeString(""));
    output.writeUnsignedShort(this.requestedRefs, decodeString(""), decodeString(""));

    // readRequest takes its loop bounds from these two shorts, not from the longs written later.
    output.writeUnsignedShort(this.addRefs.size(), decodeString(""), decodeString(""));
    output.writeUnsignedShort(this.delRefs.size(), decodeString(""), decodeString(""));

    // Despite its name, this holds a fresh referent id from the stream, written ahead of the size
    // for each list.
    int actualArraySize = output.nextReferentId();
    output.writeUnsignedLong(actualArraySize, decodeString(""), decodeString(""));
    output.writeUnsignedLong(this.addRefs.size(), decodeString(""), decodeString(""));

    output.beginStruct(decodeString(""));
    for (Enumeration e = this.addRefs.elements(); e.hasMoreElements(); ) {
      Long addRef = (Long)e.nextElement();
      output.writeHyper(addRef.longValue(), decodeString(""), decodeString(""));
    }
    output.endStruct();

    actualArraySize = output.nextReferentId();
    output.writeUnsignedLong(actualArraySize, decodeString(""), decodeString(""));
    output.writeUnsignedLong(this.delRefs.size(), decodeString(""), decodeString(""));

    output.beginStruct(decodeString(""));
    for (Enumeration e = this.delRefs.elements(); e.hasMoreElements(); ) {
      Long delRef = (Long)e.nextElement();
      output.writeHyper(delRef.longValue(), decodeString(""), decodeString(""));
    }
    output.endStruct();

    output.endStruct();
  }

  void readRequest(NDRInputStream input)
    throws IOException
  {
    // Forces little-endian decoding, whatever the stream was set to before.
    input.setLittleEndian(true);
    input.beginStruct(decodeString(""));
    // The lists are replaced rather than appended to, so earlier contents are dropped.
    this.addRefs = new Vector();
    this.delRefs = new Vector();

    this.refCount = input.readHyper(decodeString(""), decodeString(""));
    this.requestedRefs = input.readUnsignedShort(decodeString(""), decodeString(""));
    int addArraySize = input.readUnsignedShort(decodeString(""), decodeString(""));
    int delArraySize = input.readUnsignedShort(decodeString(""), decodeString(""));
    // These two values, matching the referent id and size written by writeRequest, are skipped.
    // For example, with addArraySize 2 and delArraySize 0, two hypers go into addRefs and delRefs
    // stays empty.
    input.readUnsignedLong(decodeString(""), decodeString(""));
    input.readUnsignedLong(decodeString(""), decodeString(""));
    input.beginStruct(decodeString(""));
    for (int i = 0; i < addArraySize; i++) {
      long addRef = input.readHyper(decodeString(""), decodeString(""));
      this.addRefs.addElement(new Long(addRef));
    }

    input.endStruct();

    // Same skip for the delete list; the read order must match writeRequest exactly or every later
    // field shifts.
    input.readUnsignedLong(decodeString(""), decodeString(""));
    input.readUnsignedLong(decodeString(""), decodeString(""));
    input.beginStruct(decodeString(""));
    for (int i = 0; i < delArraySize; i++) {
      long delRef = input.readHyper(decodeString(""), decodeString(""));
      this.delRefs.addElement(new Long(delRef));
    }
    input.endStruct();
    input.endStruct();
  }

  void readResponse(NDRInputStream input)
    throws IOException
  {
    input.beginStruct(decodeString(""));
    this.refCount = input.readHyper(decodeString(""), decodeString(""));
    this.publicRefs = input.readUnsignedShort(decodeString(""), decodeString(""));
    this.privateRefs = input.readUnsignedLong(decodeString(""), decodeString(""));
    input.endStruct();
  }

  // XOR-decodes an obfuscated string literal
  private static String decodeString(String string) {
    char[] chars = string.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      int v = i % 5;
      int m = v == 1 ? 75 : v == 2 ? 14 : v == 3 ? 57 : v == 0 ? 55 : 80;
      chars[i] = ((char)(c ^ m));
    }
    return new String(chars); }

  /**
   * Writes refCount, a zero short and inRefs, and writes no lists at all.
   */
  void writeReleaseRequest(NDROutputStream output, long inRefs)
    throws IOException
  {
    output.beginStruct(decodeString(""));

    output.writeHyper(this.refCount, decodeString(""), decodeString(""));
    output.writeUnsignedShort(0, decodeString(""), decodeString(""));

    output.writeUnsignedLong(inRefs, decodeString(""), decodeString(""));
    output.endStruct();
  }

  int getOpnum()
  {
    return 2;
  }
}
