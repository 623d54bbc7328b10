/*
 * Client-side call with opnum 7 whose request carries only the ORPCTHIS. Its response yields one
 * object reference, kept in objRef for getObjRef. A zero referent id means no reference came back.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class RemEnumConnectionPoints extends Rpc
{
  StdObjRef objRef;

  StdObjRef getObjRef()
  {
    return this.objRef;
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

    output.endStruct();
  }

  void readResponse(NDRInputStream input)
    throws IOException
  {
    input.beginStruct(decodeString(""));
    readOrpcThat(input);

    input.beginStruct(decodeString(""));
    long ppcReferentId = input.readUnsignedLong(decodeString(""), decodeString(""));
    if (ppcReferentId == 0L) {
      long status = 0L;
      // The status is only for the log message. If it cannot be read, 0 is logged and the
      // RuntimeException is still thrown.
      try {
        status = input.readUnsignedLong(decodeString(""), decodeString(""));
      }
      catch (IOException e) {
      }
      Log.warning(Messages.translate(Messages.NO_PPCP_IN_RESPONSE_TO_ENUM_CONNECTION_POINTS, Long.toString(status)));
      throw new RuntimeException(Messages.NO_PPCP_IN_RESPONSE);
    }

    // objRef stays null until readResponse gets this far.
    this.objRef = new StdObjRef(false, input);

    input.endStruct();

    input.endStruct();
  }

  int getOpnum()
  {
    return 7;
  }

  // XOR-decodes an obfuscated string literal
  private static String decodeString(String string) {
    char[] chars = string.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      int v = i % 5;
      int m = v == 1 ? 106 : v == 2 ? 5 : v == 3 ? 5 : v == 0 ? 2 : 122;
      chars[i] = ((char)(c ^ m));
    }
    return new String(chars); }
}
