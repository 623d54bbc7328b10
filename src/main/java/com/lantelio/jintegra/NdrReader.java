/*
 * Decodes NDR-style binary data from an InputStream, using the byte order chosen at construction
 * and the position counter inherited from NDRStream. Each primitive read may first call align when
 * the inherited autoAlign flag is set, then builds the value from raw bytes, advances position by
 * the bytes it consumed, and reports the value to the trace. Composite readers such as
 * readDecimal, the wide-string readers and readDate are built from these primitive reads, so they
 * get the same alignment and position handling. createFromBytes gives a byte array its own reader
 * that shares this reader's context and byte order.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UTFDataFormatException;
import java.math.BigDecimal;
import java.util.Date;

final class NdrReader extends NDRStream {
    /**
     * Every byte comes from this stream. Most read methods also add what they consume to position,
     * which is what align measures padding against.
     */
    private InputStream input;

    String getName() {
        return name;
    }

    /**
     * The nested reader keeps this reader's byte order and context, but it sends its trace output
     * to NDRStream.defaultTraceStream and is given no name.
     */
    NdrReader createFromBytes(byte[] buffer) {
        ByteArrayInputStream in = new ByteArrayInputStream(buffer);

        // The nested reader keeps its own position, so padding inside the buffer is measured from
        // the start of that buffer.
        NdrReader nestedReader = new NdrReader(littleEndian, in, NDRStream.defaultTraceStream);
        nestedReader.context = context;

        return nestedReader;
    }

    String name;

    NdrReader(boolean littleEndian, InputStream input, PrintStream out) {
        super(littleEndian, out);

        this.input = input;
        this.littleEndian = littleEndian;
    }

    /**
     * This constructor also sets the name that getName returns. Readers built with the other
     * constructor leave name null.
     */
    NdrReader(boolean littleEndian, InputStream input, PrintStream out, String name) {
        super(littleEndian, out);

        this.input = input;
        this.littleEndian = littleEndian;
        this.name = name;
    }

    final int available()
            throws IOException {
        return input.available();
    }

    /**
     * Reads and discards bytes so that position becomes a multiple of alignment. For example, at
     * position 5 with alignment 4, resid is 1, so 3 bytes are read and position becomes 8. An
     * alignment of 0 throws ArithmeticException from the modulo.
     */
    final void align(int alignment)
            throws IOException {
        int resid = position % alignment;

        if (resid != 0) {
            int paddingSize = alignment - resid;

            if (paddingSize != 0) {
                byte[] paddingBytes = new byte[paddingSize];
                // The padding goes through readBytes so that position is advanced, and the empty,
                // non-null type name means the padding bytes are traced.
                readBytes(paddingBytes, "");
            }
        }
    }

    /**
     * The Uuid constructor reads its bytes through this reader, so the 4-byte alignment must
     * happen before that call.
     */
    Uuid readUuid(String fieldName, String typeName)
            throws IOException {
        if (autoAlign) {
            align(4);
        }

        Uuid uuid = new Uuid(this);

        if (tracing)
            trace(fieldName, typeName, uuid.toString());

        return uuid;
    }

    /**
     * Reads a 16-byte value laid out as a 2-byte reserved field, a scale byte, a sign byte, a
     * 4-byte high part and an 8-byte low part. After align(8) these first fields take exactly 8
     * bytes, so readAlignedLong adds no padding before the low part.
     */
    BigDecimal readDecimal(String fieldName)
            throws IOException {
        traceBegin("" + fieldName);

        if (autoAlign)
            align(8);

        short reserved1 = readShort("", "");
        // readByte returns a signed value, so any byte of 128 or more reaches toBigDecimal as a
        // negative number.
        int scale = readByte("", "");
        int sign = readByte("", "");
        long hi32 = readUnsignedInt("", "");
        long lo64 = readAlignedLong("", "");

        Log.log(Log.LEVEL_DEBUG, "" + reserved1);
        Log.log(Log.LEVEL_DEBUG, "" + scale);
        Log.log(Log.LEVEL_DEBUG, "" + sign);
        Log.log(Log.LEVEL_DEBUG, "" + hi32);
        Log.log(Log.LEVEL_DEBUG, "" + lo64);

        traceEnd();

        return NDRStream.toBigDecimal(scale, sign, hi32, lo64);
    }

    /**
     * Reads exactly size bytes with no alignment and decodes them with the platform default
     * charset. The null type name stops readBytes from tracing the raw bytes, so only the decoded
     * string is traced.
     */
    String readFixedString(int size, String typeName)
            throws IOException {
        byte[] bytes = new byte[size];
        readBytes(bytes, null);

        String result = new String(bytes);

        if (tracing) {
            trace("", typeName, result);
        }

        return result;
    }

    final void readBytes(byte[] buffer, String typeName)
            throws IOException {
        readBytes(buffer, 0, buffer.length, typeName);
    }

    /**
     * The loop is needed because InputStream.read may return fewer bytes than requested. A result
     * of -1 before length bytes have arrived throws EOFException. Only the filled slice of buffer
     * is copied for the trace.
     */
    final void readBytes(byte[] buffer, int offset, int length, String typeName)
            throws IOException {
        int total = 0;

        while (total < length) {
            int n = input.read(buffer, offset + total, length - total);

            if (n < 0)
                throw new EOFException();

            total += n;
        }

        position += length;

        if (tracing && typeName != null) {
            byte[] subBytes = new byte[length];
            System.arraycopy(buffer, offset, subBytes, 0, length);
            trace("", typeName, subBytes);
        }
    }

    /**
     * Reads one byte, aligning to 2 first under autoAlign. Any nonzero byte is true. Nothing is
     * traced.
     */
    final boolean readBoolean()
            throws IOException {
        if (autoAlign) {
            align(2);
        }

        int ch = input.read();

        if (ch < 0)
            throw new EOFException();
        position++;

        return (ch != 0);
    }

    /**
     * Example: the bytes 01 00 00 00 give 1 when little-endian and 16777216 when big-endian.
     */
    final int readInt(String fieldName, String typeName)
            throws IOException {
        if (autoAlign) {
            align(4);
        }

        int ret;
        InputStream in = input;
        int ch1 = in.read();
        int ch2 = in.read();
        int ch3 = in.read();
        int ch4 = in.read();
        // Each ch value is 0 to 255, or -1 at end of stream, so the OR is negative exactly when
        // any of the four reads hit end of stream.
        if ((ch1 | ch2 | ch3 | ch4) < 0)
            throw new EOFException();

        if (littleEndian) {
            // Little-endian
            ret = ((ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0));
        } else {
            // Big-endian
            ret = ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
        }

        position += 4;

        trace(fieldName, typeName, ret);

        return ret;
    }

    /**
     * The cast to short wraps the value: the bytes FF FF give -1.
     */
    final short readShort(String fieldName, String typeName)
            throws IOException {
        if (autoAlign) {
            align(2);
        }

        short ret;
        InputStream in = input;
        int ch1 = in.read();
        int ch2 = in.read();

        if ((ch1 | ch2) < 0)
            throw new EOFException();

        if (littleEndian) {
            // Little-endian
            ret = (short) ((ch2 << 8) + (ch1 << 0));
        } else {
            // Big-endian
            ret = (short) ((ch1 << 8) + (ch2 << 0));
        }

        position += 2;

        trace(fieldName, typeName, ret);

        return ret;
    }

    /**
     * The bits come from readInt, so this gets the same alignment and byte order as an int.
     */
    final float readFloat()
            throws IOException {
        return Float.intBitsToFloat(readInt(null, null));
    }

    /**
     * Reads with no alignment. The trace shows the unsigned byte, but the return value is
     * sign-extended: 0xFF is traced as 255 and returned as -1.
     */
    final int readByte(String fieldName, String typeName)
            throws IOException {
        int ret = input.read();

        if (ret < 0)
            throw new EOFException();

        position++;

        trace(fieldName, typeName, ret);

        return (byte) ret;
    }

    /**
     * Reads one 16-bit code unit with no alignment and no trace.
     */
    final char readChar()
            throws IOException {
        char ret;
        InputStream in = input;
        int ch1 = in.read();
        int ch2 = in.read();

        if ((ch1 | ch2) < 0)
            throw new EOFException();

        position += 2;

        if (littleEndian)
            // Little-endian
            ret = (char) ((ch2 << 8) + (ch1 << 0));
        else
            // Big-endian
            ret = (char) ((ch1 << 8) + (ch2 << 0));

        return ret;
    }

    /**
     * The bytes are held in long variables so that the result keeps all 32 bits without a sign: FF
     * FF FF FF gives 4294967295 rather than -1.
     */
    final long readUnsignedInt(String fieldName, String typeName)
            throws IOException {
        if (autoAlign) {
            align(4);
        }

        long ret;
        InputStream in = input;
        long ch1 = in.read();
        long ch2 = in.read();
        long ch3 = in.read();
        long ch4 = in.read();

        if ((ch1 | ch2 | ch3 | ch4) < 0)
            throw new EOFException();

        if (littleEndian) {
            // Little-endian
            ret = ((ch4 << 24) | (ch3 << 16) | (ch2 << 8) | (ch1 << 0));
        } else {
            // Big-endian
            ret = ((ch1 << 24) | (ch2 << 16) | (ch3 << 8) | (ch4 << 0));
        }

        position += 4;

        trace(fieldName, typeName, ret);

        return ret;
    }

    /**
     * Returns a value from 0 to 65535, because the bytes are combined as an int and never cast to
     * short.
     */
    final int readUnsignedShort(String fieldName, String typeName)
            throws IOException {
        if (autoAlign) {
            align(2);
        }

        int ret;
        InputStream in = input;
        int ch1 = in.read();
        int ch2 = in.read();

        if ((ch1 | ch2) < 0)
            throw new EOFException();

        if (littleEndian) {
            // Little-endian
            ret = ((ch2 << 8) + (ch1 << 0));
        } else {
            // Big-endian
            ret = ((ch1 << 8) + (ch2 << 0));
        }
        position += 2;

        trace(fieldName, typeName, ret);

        return ret;
    }

    /**
     * Reads with no alignment and returns the byte as 0 to 255.
     */
    final int readUnsignedByte(String fieldName, String typeName)
            throws IOException {
        int ret = input.read();

        if (ret < 0)
            throw new EOFException();

        position++;

        trace(fieldName, typeName, ret);

        return ret;
    }

    /**
     * Decodes modified UTF-8 with a 2-byte length prefix, read from the DataInput it is given
     * rather than from input, so position is not changed. Example: the bytes C3 A9 give ((0x03) <<
     * 6) | 0x29, which is U+00E9.
     */
    final String readUtf(DataInput in)
            throws IOException {
        int utflen = in.readUnsignedShort();
        int c, char2, char3;
        int count = 0;
        int strlen = 0;
        char str[] = new char[utflen];

        while (count < utflen) {
            c = in.readUnsignedByte();

            switch (c >> 4) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    /* 0xxxxxxx */
                    count++;
                    str[strlen++] = (char) c;
                    break;
                case 12:
                case 13:
                    /* 110x xxxx 10xx xxxx */
                    count += 2;
                    // The declared length is checked before the continuation bytes are read, so a
                    // multi-byte character cut off at the end of the length throws instead of
                    // reading past it.
                    if (count > utflen)
                        throw new UTFDataFormatException();
                    char2 = in.readUnsignedByte();
                    if ((char2 & 0xC0) != 0x80)
                        throw new UTFDataFormatException();
                    str[strlen++] = (char) (((c & 0x1F) << 6) | (char2 & 0x3F));
                    break;
                case 14:
                    /* 1110 xxxx 10xx xxxx 10xx xxxx */
                    count += 3;
                    if (count > utflen)
                        throw new UTFDataFormatException();
                    char2 = in.readUnsignedByte();
                    char3 = in.readUnsignedByte();
                    if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80))
                        throw new UTFDataFormatException();
                    str[strlen++] = (char) (((c & 0x0F) << 12) |
                            ((char2 & 0x3F) << 6) |
                            ((char3 & 0x3F) << 0));
                    break;
                default:
                    /* 10xx xxxx, 1111 xxxx */
                    throw new UTFDataFormatException();
            }
        }
        // The number of chars produced may be less than utflen
        return new String(str, 0, strlen);
    }

    /**
     * skip may return 0 without having reached end of stream. In that case a single-byte read
     * tells whether the stream has ended or can advance by one byte.
     */
    final int skipBytes(int length)
            throws IOException {
        for (int total = 0; total < length;) {
            int read = (int) (input.skip(length - total));

            if (read <= 0) {
                if (input.read() < 0)
                    throw new EOFException();
                read = 1;
            }

            total += read;
        }
        position += length;

        return length;
    }

    /**
     * Decodes 4 bytes of an array in memory and consumes nothing from the stream. The & 0xff
     * removes sign extension. offset + 3 must be inside the array, or
     * ArrayIndexOutOfBoundsException is thrown.
     */
    static long decodeUnsignedInt(boolean littleEndian, byte[] bytes, int offset) {
        long b1 = bytes[offset + 0] & 0xff;
        long b2 = bytes[offset + 1] & 0xff;
        long b3 = bytes[offset + 2] & 0xff;
        long b4 = bytes[offset + 3] & 0xff;

        if (littleEndian)
            // Little-endian
            return ((b4 << 24) | (b3 << 16) | (b2 << 8) | (b1 << 0));
        else
            // Big-endian
            return ((b1 << 24) | (b2 << 16) | (b3 << 8) | (b4 << 0));
    }

    /**
     * Reads three 4-byte unsigned header values, then as many 16-bit code units as the third
     * value. Each unit is read through readUnsignedShort, so it is 2-byte aligned under autoAlign.
     */
    String readWideString(String typeName)
            throws IOException {
        traceBegin("");
        StringBuffer buffer = new StringBuffer();

        long maxCount = readUnsignedInt("", "");
        long offset = readUnsignedInt("", "");
        long actualCount = readUnsignedInt("", "");

        for (int i = 0; i < actualCount; i++) {
            int c = readUnsignedShort(null, null);
            buffer.append((char) c);
        }

        trace("", typeName, buffer.toString());

        traceEnd();

        return buffer.toString();
    }

    /**
     * Reads single bytes up to a zero byte, mapping each byte to the char with the same value (0
     * to 255). The +1 counts the terminator, which is consumed but not kept.
     */
    String readNullTerminatedString(String typeName)
            throws IOException {
        traceBegin("");

        StringBuffer buffer = new StringBuffer();
        for (int ch = input.read(); ch != 0; ch = input.read()) {
            if (ch < 0)
                throw new EOFException();
            buffer.append((char) ch);
        }
        position += buffer.length() + 1;

        trace("", typeName, buffer.toString());

        traceEnd();

        return buffer.toString();
    }

    /**
     * Reads 16-bit units until a zero unit, which is consumed but not appended.
     */
    String readWideNullTerminatedString(String typeName)
            throws IOException {
        StringBuffer buffer = new StringBuffer();
        for (int ch = readUnsignedShort(null, null); ch != 0; ch = readUnsignedShort(null, null)) {
            buffer.append((char) ch);
        }

        trace("", typeName, buffer.toString());

        return buffer.toString();
    }

    /**
     * Reads exactly maxCount code units. A count of zero or less returns an empty string.
     */
    String readWideChars(String typeName, int maxCount)
            throws IOException {
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < maxCount; i++) {
            int c = readUnsignedShort(null, null);
            buffer.append((char) c);
        }

        trace("", typeName, buffer.toString());

        return buffer.toString();
    }

    /**
     * Does no alignment of its own. The bytes are kept as long so that shifts of 32 to 56 work,
     * where an int shift would wrap its count modulo 32.
     */
    long readLong(String fieldName, String typeName)
            throws IOException {
        long ret;
        InputStream in = input;
        long ch1 = in.read();
        long ch2 = in.read();
        long ch3 = in.read();
        long ch4 = in.read();
        long ch5 = in.read();
        long ch6 = in.read();
        long ch7 = in.read();
        long ch8 = in.read();

        if ((ch1 | ch2 | ch3 | ch4 | ch5 | ch6 | ch7 | ch8) < 0)
            throw new EOFException();

        if (littleEndian)
            // Little-endian
            ret = ((ch8 << 56) | (ch7 << 48) | (ch6 << 40) | (ch5 << 32) | (ch4 << 24) | (ch3 << 16) | (ch2 << 8) | (ch1 << 0));
        else
            // Big-endian
            ret = ((ch1 << 56) | (ch2 << 48) | (ch3 << 40) | (ch4 << 32) | (ch5 << 24) | (ch6 << 16) | (ch7 << 8) | (ch8 << 0));

        position += 8;

        trace(fieldName, typeName, ret);

        return ret;
    }

    /**
     * Aligns to 8 even when autoAlign is off.
     */
    long readAlignedLong(String fieldName, String typeName)
            throws IOException {
        align(8);

        return readLong(fieldName, typeName);
    }

    final float readFloat(String fieldName, String typeName)
            throws IOException {
        float ret = Float.intBitsToFloat(readInt(null, null));

        trace(fieldName, typeName, ret + "");

        return ret;
    }

    /**
     * Reads an 8-byte IEEE double through readAlignedLong, so it is always 8-byte aligned.
     */
    final double readDouble(String fieldName, String typeName)
            throws IOException {
        double ret = Double.longBitsToDouble(readAlignedLong(null, null));

        trace(fieldName, typeName, ret + "");

        return ret;
    }

    /**
     * The value is read as a COM date double and converted with NDRStream.comDateToJavaDate.
     */
    final Date readDate(String fieldName)
            throws IOException {
        double ret = readDouble(null, null);
        Date date = NDRStream.comDateToJavaDate(ret);

        trace("", fieldName, date.toString());

        return date;
    }

}
