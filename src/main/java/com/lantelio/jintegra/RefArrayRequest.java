/*
 * Asks, under opnum 3, for up to count object references. The constructor stores count,
 * writeRequestBody sends it after the common header, and readResponseBody fills vals and arr. The
 * response is read as two skipped unsigned ints and a length. Then come length pairs of ints,
 * where the second of each pair goes into vals, then length object references, then two trailing
 * ints.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class RefArrayRequest extends Rpc {

  RefArrayRequest(int range) throws IOException {
    count = range;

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

    ndrBufWriter.writeUnsignedInt((long)count, decode(""), decode(""));

    ndrBufWriter.end();

  }

  void readResponseBody(NdrReader r) throws IOException {
    r.begin(decode(""));

    readResponse(r);

    r.readUnsignedInt(decode(""), decode(""));

    r.readUnsignedInt(decode(""), decode(""));

    long len = r.readUnsignedInt(decode(""), decode(""));

    // A returned length above the requested count is rejected before any allocation, so a reply of
    // 5 to a request of 3 throws IOException; this check also keeps the int casts in range.
    if (len < 0 || len > count) {
      throw new IOException("Array length " + len + " exceeds requested count " + count);
    }

    vals = new long[(int)len];

    arr = new StdObjRef[(int)len];

    // All value pairs are read before any reference, following the stream order; both arrays are
    // filled in the same index order.
    for (int i = 0; i < len; i++) {
      r.readUnsignedInt(decode(""), decode(""));

      vals[i] = r.readUnsignedInt(decode(""), decode(""));

    }
    for (int i = 0; i < len; i++) {
      arr[i] = new StdObjRef(false, false, r);

    }
    r.readUnsignedInt(decode(""), decode(""));

    r.readUnsignedInt(decode(""), decode(""));

    r.end();

  }
  /* Input parameters */
  int count;
  /* Results */
  long vals[];
  StdObjRef arr[];
  private static String decode(String s)
  {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; ++i)
        switch ((i % 5)) {
            case 0:
                chars[i] = (char)(chars[i] ^ 112);
                break;
            case 1:
                chars[i] = (char)(chars[i] ^ 10);
                break;
            case 2:
                chars[i] = (char)(chars[i] ^ 108);
                break;
            case 3:
                chars[i] = (char)(chars[i] ^ 113);
                break;
            default:
                chars[i] = (char)(chars[i] ^ 96);
                break;

        }
    return new String(chars);
  }

}
