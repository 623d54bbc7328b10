/*
 * Client call with opnum 3 that sends the ORPCTHIS and an interface id, then reads a single value
 * back into connected.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class RemIsConnected extends Rpc
{
  Uuid iid;
  boolean connected;

  boolean isConnected()
  {
    return this.connected;
  }

  RemIsConnected(Uuid iid) {
    this.iid = iid;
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

    output.writeUuid(this.iid, decodeString(""));
    output.endStruct();
  }

  void readResponse(NDRInputStream input)
    throws IOException
  {
    input.beginStruct(decodeString(""));
    readOrpcThat(input);

    // connected is true only when the returned value is 0; any nonzero value makes it false.
    this.connected = (input.readUnsignedLong(decodeString(""), decodeString("")) == 0L);
    input.endStruct();
  }

  // XOR-decodes an obfuscated string literal
  private static String decodeString(String string) {
    char[] chars = string.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      int v = i % 5;
      int m = v == 1 ? 53 : v == 2 ? 8 : v == 3 ? 37 : v == 0 ? 52 : 69;
      chars[i] = ((char)(c ^ m));
    }
    return new String(chars); }

  int getOpnum()
  {
    return 3;
  }
}
