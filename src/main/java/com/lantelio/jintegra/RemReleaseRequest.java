/*
 * Encodes and decodes opnum 2 messages made of a token, flags, and two lists of long values to add
 * and to release, each held as Long in a Vector. One path builds the message with the
 * four-argument constructor, calls writeRequestBody, and then uses readResponseBody to fill token,
 * reserved and timeout. The other path parses with readRequestBody and replies with writeWithArg,
 * which writes the same three fields that readResponseBody reads.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

class RemReleaseRequest extends Rpc {
  public Vector getAdd() {
    return addRefs;
  }

  public Vector getDel() {
    return releaseRefs;
  }

  /**
   * The given Vectors are stored, not copied, so later changes by the caller change what
   * writeRequestBody sends.
   */
  RemReleaseRequest(Vector add, Vector del, long ipid, int flags) {
    this.addRefs = add;
    this.releaseRefs = del;
    this.token = ipid;
    this.flags = flags;
  }

  /**
   * Starts with empty lists and with token and flags at zero, ready for readRequestBody or
   * setToken.
   */
  RemReleaseRequest() {
    this.addRefs = new Vector();
    this.releaseRefs = new Vector();
  }

  long getToken() {
    return token;
  }

  void setToken(long value) {
    token = value;
  }

  int getOpnum() {
    return 2;
  }

  String getMethodName() {
    return decode("");
  }

  // Parses an incoming request into the add and release lists
  void readRequestBody(NdrReader reader) throws IOException {
    // The reader is put into request mode before any field is read, and this method does not reset
    // it.
    reader.setRequestMode(true);
    reader.begin(decode(""));

    // Fresh Vectors replace any earlier lists, so parsing twice does not add to old entries.
    addRefs = new Vector();
    releaseRefs = new Vector();

    token = reader.readAlignedLong(decode(""), decode(""));
    flags = reader.readUnsignedShort(decode(""), decode(""));
    int addCount = reader.readUnsignedShort(decode(""), decode(""));
    // The two counts read here, not the ints that follow in the stream, bound the loops. Each list
    // is preceded by two unsigned ints that are read and discarded.
    int releaseCount = reader.readUnsignedShort(decode(""), decode(""));

    reader.readUnsignedInt(decode(""), decode(""));
    reader.readUnsignedInt(decode(""), decode(""));
    reader.begin(decode(""));

    for (int i = 0; i < addCount; i++) {
      long obj = reader.readAlignedLong(decode(""), decode(""));
      addRefs.addElement(new Long(obj));
    }

    reader.end();

    reader.readUnsignedInt(decode(""), decode(""));
    reader.readUnsignedInt(decode(""), decode(""));
    reader.begin(decode(""));

    for (int i = 0; i < releaseCount; i++) {
      long obj = reader.readAlignedLong(decode(""), decode(""));
      releaseRefs.addElement(new Long(obj));
    }

    reader.end();

    reader.end();
  }

  void writeRequestBody(NdrWriter ndrBufWriter) throws IOException {
    {
      // token
      ndrBufWriter.begin(decode(""));
      ndrBufWriter.writeAlignedLong(token, decode(""), decode(""));
      // flags
      ndrBufWriter.writeUnsignedShort(flags, decode(""), decode(""));
      // number of refs to add
      ndrBufWriter.writeUnsignedShort(addRefs.size(), decode(""), decode(""));
      // number of refs to release
      ndrBufWriter.writeUnsignedShort(releaseRefs.size(), decode(""), decode(""));
      // refs to add
      ndrBufWriter.writeUnsignedInt(ndrBufWriter.referentId(), decode(""), decode(""));
      ndrBufWriter.writeUnsignedInt((long)addRefs.size(), decode(""), decode(""));
      // The size is written here a second time as an unsigned int, after the referent id; these
      // are the two ints that readRequestBody skips before each list.
      ndrBufWriter.begin(decode(""));

      // Every element must be a Long, because any other type fails the cast with
      // ClassCastException.
      Enumeration iter = addRefs.elements();
      while (iter.hasMoreElements()) {
        long obj = ((Long)iter.nextElement()).longValue();
        ndrBufWriter.writeAlignedLong(obj, decode(""), decode(""));
      }

      ndrBufWriter.end();

      // refs to release
      ndrBufWriter.writeUnsignedInt(ndrBufWriter.referentId(), decode(""), decode(""));
      ndrBufWriter.writeUnsignedInt((long)releaseRefs.size(), decode(""), decode(""));
      ndrBufWriter.begin(decode(""));

      iter = releaseRefs.elements();
      while (iter.hasMoreElements()) {
        long obj = ((Long)iter.nextElement()).longValue();
        ndrBufWriter.writeAlignedLong(obj, decode(""), decode(""));
      }

      ndrBufWriter.end();

      // This end closes the outer section opened before the token.
      ndrBufWriter.end();

    }
  }

  void readResponseBody(NdrReader reader) throws IOException {
    reader.begin(decode(""));

    // The token from the response overwrites the one sent in the request.
    token = reader.readAlignedLong(decode(""), decode(""));
    reserved = reader.readUnsignedShort(decode(""), decode(""));

    timeout = reader.readUnsignedInt(decode(""), decode(""));

    reader.end();

  }
  /**
   * Writes the stored token, a zero reserved short, and val as the timeout; the timeout field of
   * this object is not used here.
   */
  void writeWithArg(NdrWriter w, long val) throws IOException {

    w.begin(decode(""));

    // token
    w.writeAlignedLong(token, decode(""), decode(""));
    // reserved
    w.writeUnsignedShort(0, decode(""), decode(""));
    // timeout
    w.writeUnsignedInt(val, decode(""), decode(""));

    w.end();
  }

  long token;
  int reserved;
  int flags;
  Vector addRefs;
  Vector releaseRefs;
  long timeout;

  /**
   * XORs each character with one of five fixed keys chosen by index modulo 5, so index 6 uses the
   * case 1 key; applying it twice returns the input.
   */
  private static String decode(String s)
  {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; ++i)
        switch ((i % 5)) {
            case 0:
                chars[i] = (char)(chars[i] ^ 18);
                break;
            case 1:
                chars[i] = (char)(chars[i] ^ 51);
                break;
            case 2:
                chars[i] = (char)(chars[i] ^ 34);
                break;
            case 3:
                chars[i] = (char)(chars[i] ^ 64);
                break;
            default:
                chars[i] = (char)(chars[i] ^ 86);
                break;

        }
    return new String(chars);
  }

}
