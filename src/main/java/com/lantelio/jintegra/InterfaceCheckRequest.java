/*
 * Sends opnum 3 with the interface id from the constructor after the common request header, and
 * reads back one unsigned int. Only a value of zero sets succeeded. getSucceeded reports false
 * until readResponseBody has run.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class InterfaceCheckRequest extends Rpc {
  boolean getSucceeded() {
    return succeeded;
  }


  InterfaceCheckRequest(Uuid iid) {
    this.iid = iid;
  }

  int getOpnum() {
    return 3;
  }

  String getMethodName() {
    return decode("");
  }

  void writeRequestBody(NdrWriter ndrBufWriter)
  throws IOException {
    ndrBufWriter.begin(decode(""));

    writeRequest(ndrBufWriter);

    ndrBufWriter.writeUuid(iid, decode(""));

    ndrBufWriter.end();

  }

  void readResponseBody(NdrReader reader) throws IOException {
    reader.begin(decode(""));

    readResponse(reader);

    long val = reader.readUnsignedInt(decode(""), decode(""));

    // Any nonzero value leaves succeeded false without throwing, so callers must check
    // getSucceeded to see failure.
    succeeded = (val == 0);

    reader.end();

  }

  /* Input parameters */
  Uuid iid;
  /* Output parameters */
  boolean succeeded;
  /**
   * XORs each character with one of five fixed keys picked by index modulo 5; the same call
   * applied twice gives back the original string.
   */
  private static String decode(String s)
  {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; ++i)
        switch ((i % 5)) {
            case 0:
                chars[i] = (char)(chars[i] ^ 99);
                break;
            case 1:
                chars[i] = (char)(chars[i] ^ 109);
                break;
            case 2:
                chars[i] = (char)(chars[i] ^ 23);
                break;
            case 3:
                chars[i] = (char)(chars[i] ^ 28);
                break;
            default:
                chars[i] = (char)(chars[i] ^ 57);
                break;

        }
    return new String(chars);
  }

}
