/*
 * Client call with opnum 3 that sends the ORPCTHIS and count. It reads back a list of entries,
 * each with an id stored in iids and an object reference stored in stdObjRefs at the same index.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class RemQueryInterface extends Rpc
{
  int count;
  long[] iids;
  StdObjRef[] stdObjRefs;

  RemQueryInterface(int count)
    throws IOException
  {
    this.count = count;
  }

  String getName()
  {
    return decodeString("");
  }

  void writeRequest(NDROutputStream output)
    throws IOException
  {
    output.beginStruct(decodeString(""));
    writeOrpcThis(output);

    output.writeUnsignedLong(this.count, decodeString(""), decodeString(""));
    output.endStruct();
  }

  void readResponse(NDRInputStream input)
    throws IOException
  {
    input.beginStruct(decodeString(""));
    readOrpcThat(input);

    input.readUnsignedLong(decodeString(""), decodeString(""));
    input.readUnsignedLong(decodeString(""), decodeString(""));
    long retSize = input.readUnsignedLong(decodeString(""), decodeString(""));
    // Guards the allocation, since each entry needs at least 8 bytes. With 40 bytes left, at most
    // 5 entries are accepted. A larger or negative count throws IOException before any array is
    // created.
    if (retSize < 0L || retSize > input.available() / 8) {
      throw new IOException(Messages.NOT_ENOUGH_DATA_IN_PDU);
    }
    iids = new long[(int)retSize];
    stdObjRefs = new StdObjRef[(int)retSize];

    // All id pairs come first and all object references after, so these two loops must keep this
    // order; the first value of each pair is discarded.
    for (int i = 0; i < retSize; i++) {
      input.readUnsignedLong(decodeString(""), decodeString(""));
      iids[i] = input.readUnsignedLong(decodeString(""), decodeString(""));
    }

    for (int i = 0; i < retSize; i++) {
      stdObjRefs[i] = new StdObjRef(false, false, input);
    }

    // Two trailing values are read and discarded so the struct ends where the stream expects.
    input.readUnsignedLong(decodeString(""), decodeString(""));
    input.readUnsignedLong(decodeString(""), decodeString(""));

    input.endStruct();
  }

  // XOR-decodes an obfuscated string literal
  private static String decodeString(String string) {
    char[] chars = string.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      int v = i % 5;
      int m = v == 1 ? 27 : v == 2 ? 85 : v == 3 ? 4 : v == 0 ? 76 : 13;
      chars[i] = ((char)(c ^ m));
    }
    return new String(chars); }

  int getOpnum()
  {
    return 3;
  }
}
