/*
 * Client-side call with opnum 4 that asks a remote exporter to add references for one interface.
 * writeRequest emits the ORPCTHIS, the fixed values 1 (short) and 1 (long), then one entry holding
 * the IID, publicRefs and a zero. readResponse reads the ORPCTHAT and the entry's result.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class RemAddRef extends Rpc
{
  Uuid iid;
  int publicRefs;

  RemAddRef(Uuid iid, int publicRefs)
  {
    this.iid = iid;
    this.publicRefs = publicRefs;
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

    output.writeUnsignedShort(1, decodeString(""), decodeString(""));
    output.writeUnsignedLong(1L, decodeString(""), decodeString(""));

    output.beginStruct(decodeString(""));
    output.writeUuid(this.iid, decodeString(""));
    output.writeUnsignedLong(this.publicRefs, decodeString(""), decodeString(""));
    output.writeUnsignedLong(0L, decodeString(""), decodeString(""));

    output.endStruct();

    output.endStruct();
  }

  void readResponse(NDRInputStream input)
    throws IOException
  {
    input.beginStruct(decodeString(""));
    readOrpcThat(input);
    // This value is read and discarded before the result struct.
    input.readUnsignedLong(decodeString(""), decodeString(""));
    input.beginStruct(decodeString(""));
    // Any nonzero result is logged and thrown as an AutomationException carrying that code, so a
    // failed add-ref reaches the caller as an exception.
    long errorCode = input.readUnsignedLong(decodeString(""), decodeString(""));
    if (errorCode != 0L) {
      Log.warning(Messages.translate(Messages.ERROR_ATTEMPTING_TO_REM_ADD_REF, Long.toString(errorCode)));
      throw new AutomationException(errorCode);
    }

    input.endStruct();

    input.endStruct();
  }

  // XOR-decodes an obfuscated string literal
  private static String decodeString(String string) {
    char[] chars = string.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      int v = i % 5;
      int m = v == 1 ? 16 : v == 2 ? 14 : v == 3 ? 19 : v == 0 ? 42 : 112;
      chars[i] = ((char)(c ^ m));
    }
    return new String(chars); }

  int getOpnum()
  {
    return 4;
  }
}
