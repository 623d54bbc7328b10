/*
 * Sends opnum 7 with nothing beyond the common request header. In the response, the first unsigned
 * int decides the outcome: a nonzero value is followed by an object reference that is parsed into
 * objRef, and zero means no reference came back. getObjRef returns null until a readResponseBody
 * call succeeds.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class QueryInterface extends Rpc {

  QueryInterface() 
  {}

  int getOpnum() {
    return 7;
  }

  String getMethodName() {
    return decode("");
  }

  StdObjRef getObjRef() {
    return objRef;
  }
  void writeRequestBody(NdrWriter ndrWriter)
  throws IOException {
    ndrWriter.begin(decode(""));

    writeRequest(ndrWriter);

    ndrWriter.end();
  }

  void readResponseBody(NdrReader reader)
  throws IOException {

    reader.begin(decode(""));

    readResponse(reader);

    reader.begin(decode(""));

    long ref = reader.readUnsignedInt(decode(""), decode(""));
    // On zero, the next unsigned int is read as an error code if the stream has one, or left at 0
    // if that read fails. The code is logged and a RuntimeException is thrown, leaving objRef
    // unchanged.
    if (ref == 0) {
      long error = 0;
      try {
        error = reader.readUnsignedInt(decode(""), decode(""));
      }
      catch (IOException ex) {
        // no status available, report 0
      }
      Log.logError(Messages.translate(
        Messages.NO_PPCP_IN_RESPONSE_TO_ENUM_CONNECTION_POINTS,
        Long.toString(error)));
      throw new RuntimeException(Messages.NO_PPCP_IN_RESPONSE);
    }
    else {
      // The inner section is closed only on this path, because the zero path has already thrown.
      objRef = new StdObjRef(false, reader);

      reader.end();

    }

    reader.end();

  }
  /* Output parameters */
  StdObjRef objRef;
  /**
   * XORs each character with one of five fixed keys selected by index modulo 5; running it twice
   * restores the input.
   */
  private static String decode(String s)
  {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; ++i)
        switch ((i % 5)) {
            case 0:
                chars[i] = (char)(chars[i] ^ 13);
                break;
            case 1:
                chars[i] = (char)(chars[i] ^ 11);
                break;
            case 2:
                chars[i] = (char)(chars[i] ^ 12);
                break;
            case 3:
                chars[i] = (char)(chars[i] ^ 70);
                break;
            default:
                chars[i] = (char)(chars[i] ^ 56);
                break;

        }
    return new String(chars);
  }

}
