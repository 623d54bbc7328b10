/*
 * Builds the opnum 4 call that adds refCount references to interface iid. The constructor stores
 * both inputs. writeRequestBody writes the inherited request header, then the fixed values 1 and
 * 1, then one entry of iid, refCount and a zero. readResponseBody checks the single status
 * returned.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class AddRefRequest extends Rpc {

  AddRefRequest(Uuid iid, int refs) 
  {

    this.iid = iid;

    this.refCount = refs;

  }

  int getOpnum() {
    return 4;
  }

  String getMethodName() {
    return decode("");
  }

  void writeRequestBody(NdrWriter ndrBufWriter)
  throws IOException {
    ndrBufWriter.begin(decode(""));

    writeRequest(ndrBufWriter);

    // The short and int values of 1 come before exactly one iid/refCount entry; the two sections
    // opened here are both closed at the end, so begin and end calls must stay paired.
    ndrBufWriter.writeUnsignedShort(1, decode(""), decode(""));

    ndrBufWriter.writeUnsignedInt(1L, decode(""), decode(""));

    ndrBufWriter.begin(decode(""));

    Log.log(Log.LEVEL_DEBUG, decode("") + refCount + 
      decode("") + iid);

    ndrBufWriter.writeUuid(iid, decode(""));

    ndrBufWriter.writeUnsignedInt((long)refCount, decode(""), decode(""));

    ndrBufWriter.writeUnsignedInt(0L, decode(""), decode(""));

    ndrBufWriter.end();

    ndrBufWriter.end();

  }

  void readResponseBody(NdrReader reader) throws IOException {
    reader.begin(decode(""));

    readResponse(reader);

    // This first unsigned int is read and discarded; only the status inside the nested section is
    // checked.
    reader.readUnsignedInt(decode(""), decode(""));

    reader.begin(decode(""));

    long status = reader.readUnsignedInt(decode(""), decode(""));

    // A nonzero status is logged and thrown as an AutomationException with that value, so the two
    // end calls below are skipped on failure.
    if (status != 0) {
      Log.logError(Messages.translate(
        Messages.ERROR_ATTEMPTING_TO_REM_ADD_REF, 
        Long.toString(status)));
      throw new AutomationException(status); 
    }

    reader.end();

    reader.end();

  }
  /* Input parameters */
  Uuid iid;
  int refCount;
  /**
   * XORs each character with one of five fixed keys chosen by its index modulo 5, so index 7 uses
   * the case 2 key; applying it twice returns the input.
   */
  private static String decode(String s)
  {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; ++i)
        switch ((i % 5)) {
            case 0:
                chars[i] = (char)(chars[i] ^ 91);
                break;
            case 1:
                chars[i] = (char)(chars[i] ^ 53);
                break;
            case 2:
                chars[i] = (char)(chars[i] ^ 8);
                break;
            case 3:
                chars[i] = (char)(chars[i] ^ 35);
                break;
            default:
                chars[i] = (char)(chars[i] ^ 110);
                break;

        }
    return new String(chars);
  }

}
