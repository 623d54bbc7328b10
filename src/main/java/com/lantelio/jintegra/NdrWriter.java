/*
 * Serializes values into an in-memory byte buffer in NDR form: integers, floats, strings, COM
 * DECIMALs, BSTRs, dates and UUIDs. Byte order is fixed at construction, and when alignment is on,
 * each multi-byte write first pads to its natural boundary. Every write appends to buffer and
 * advances the inherited position counter, and padding sizes are worked out from that counter, so
 * writes must go through these methods in wire order. Call ids come from a counter shared by all
 * instances and guarded by one lock. Child streams copy the byte order, log stream and alignment
 * setting, but start with an empty buffer.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UTFDataFormatException;
import java.math.BigDecimal;
import java.util.Date;

/**
 * The writer of NDR format
 *
 */
final class NdrWriter extends NDRStream {
	
	/**
	 * Holds every byte written so far; toByteArray returns its current contents.
	 */
	ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	
	byte[] toByteArray() {
		return buffer.toByteArray();
	}

	//******************************
	// Call Packets
	//******************************
	
	static long nextCallId = 1;
	static Object callIdLock = new Object();
	
	/**
	 * Hands out ids from 1 to 0xfffe. After 0xfffe is returned the counter holds 0xffff, which is
	 * reset to 1 before use, so the next call returns 1. The shared static lock keeps ids distinct
	 * across threads and instances within one cycle.
	 */
	long nextCallIdValue() {
		synchronized (callIdLock) {
			if ( nextCallId == 0xffff )
				nextCallId = 1;
			return nextCallId++;
		}
	}
	
	/**
	 * Creates an empty stream with this stream's byte order, log stream
	 * and alignment setting.
	 */
	NdrWriter newChildStream() {
		// A fresh stream with its own empty buffer; callContext is not carried over here.
		NdrWriter newStream = new NdrWriter(littleEndian,logStream);
		newStream.alignmentEnabled = this.alignmentEnabled;
		return newStream;
	}
	
	/**
	 * Like newChildStream, optionally also copying the call context.
	 */
	NdrWriter duplicate(boolean copyCallIds) {
		if ( !copyCallIds)
			return newChildStream();
		// Only the callContext field is copied; the buffer stays empty.
		NdrWriter streamCopy = newChildStream();
		streamCopy.callContext = this.callContext;
		return streamCopy;

	}
	
	//******************************
	// Constructor
	//******************************
	
	NdrWriter(boolean littleEndian, PrintStream logStream) {
		super(littleEndian, logStream);
	}
	
	/**
	 * Writes zero bytes to align the output on a boundary of size boundarySize
	 * when alignment is enabled.
	 */
	final void writePadding(int boundarySize) throws IOException {
		// With alignment off, no padding is ever written, so every value lands right after the
		// previous one.
		if (!alignmentEnabled) return;
		// The count comes from paddingFor, measured against the current position.
		int paddingSize = paddingFor(boundarySize);
		if (paddingSize > 0) {
			// Java zero-fills new arrays, so the padding bytes are zeros. Writing them through
			// writeBytes advances position and logs them.
			byte[] padding = new byte[paddingSize];
			writeBytes(padding, 0, paddingSize, decode("") + boundarySize + decode(""));
		}
	}
	
	final void flush() throws IOException {
		buffer.flush();
	}

	/**
	 * This is a low level utility method to put a 2-byte
	 * short into a byte array at a given offset
	 */
	static void putShort(byte[] buf, int offset, int s, boolean little_endian) {
		// Fills two bytes of an existing array and does not touch any stream. For example, 0x1234
		// gives 34 12 in little-endian order and 12 34 in big-endian order.
		if (little_endian) {
			buf[offset] = (byte)((s >>> 0) & 0xFF);
			buf[offset + 1] = (byte)((s >>> 8) & 0xFF);
			if (Dispatch.controlFlag != 0) {
				buf[offset] = (byte)((s >>> 8) & 0xFF);
				buf[offset + 1] = (byte)((s >>> 0) & 0xFF);
			}
		}
		else {
			buf[offset] = (byte)((s >>> 8) & 0xFF);
			buf[offset + 1] = (byte)((s >>> 0) & 0xFF);
		}
	}


	//*********************
	// Write methods
	//*********************

	final void writeBytes(byte[] data, int offset, int size, String logComment) throws IOException {
		// Passing a null logComment still writes the bytes but skips logging.
		buffer.write(data, offset, size);
		position += size;
		if (logging && logComment != null) {
			byte[] newBuf = new byte[size];
			// The slice is copied only for the log, so only the requested range is shown.
			System.arraycopy(data, offset, newBuf, 0, size);
			logBytes(decode(""), logComment, newBuf);
		}
	}
	
	final void writeString(String value, String logComment) throws IOException {
		// Encodes with the platform default charset, with no length prefix and no padding;
		// position grows by the byte count, not the char count.
		byte[] bytes = value.getBytes();
		buffer.write(bytes, 0, bytes.length); position += bytes.length;
		if (logging) {
			logText(decode(""), logComment + "" + bytes.length + "", value);
		}
	}
	
	final void writeBoolean(boolean value) throws IOException {
		// One byte, 1 or 0, unpadded and unlogged.
		buffer.write(value ? 0x01 : 0); position++;
	}
	
	/**
	 * All eight bytes with no padding and no logging; writeAlignedLong pads to 8 first.
	 */
	final void writeLong(long value) throws IOException {
		OutputStream dataOut = buffer;
		if (littleEndian) {
			dataOut.write((int)(value >>>  0) & 0xFF);
			dataOut.write((int)(value >>>  8) & 0xFF);
			dataOut.write((int)(value >>> 16) & 0xFF);
			dataOut.write((int)(value >>> 24) & 0xFF);
			dataOut.write((int)(value >>> 32) & 0xFF);
			dataOut.write((int)(value >>> 40) & 0xFF);
			dataOut.write((int)(value >>> 48) & 0xFF);
			dataOut.write((int)(value >>> 56) & 0xFF);
			if (Dispatch.controlFlag != 0) {
				dataOut.write((int)(value >>> 56) & 0xFF);
				dataOut.write((int)(value >>> 48) & 0xFF);
				dataOut.write((int)(value >>> 40) & 0xFF);
				dataOut.write((int)(value >>> 32) & 0xFF);
				dataOut.write((int)(value >>> 24) & 0xFF);
				dataOut.write((int)(value >>> 16) & 0xFF);
				dataOut.write((int)(value >>>  8) & 0xFF);
				dataOut.write((int)(value >>>  0) & 0xFF);
			}
			position += 8;
		} 
		else {
			dataOut.write((int)(value >>> 56) & 0xFF);
			dataOut.write((int)(value >>> 48) & 0xFF);
			dataOut.write((int)(value >>> 40) & 0xFF);
			dataOut.write((int)(value >>> 32) & 0xFF);
			dataOut.write((int)(value >>> 24) & 0xFF);
			dataOut.write((int)(value >>> 16) & 0xFF);
			dataOut.write((int)(value >>>  8) & 0xFF);
			dataOut.write((int)(value >>>  0) & 0xFF);
			position += 8;
		}
	}
	
	final void writeAlignedLong(long value) throws IOException {
		writePadding(8);
		writeLong(value);
	}
	
	/*
	 * Writes a COM DECIMAL: the reserved word, the scale, the sign byte,
	 * then the high 32 bits and the low 64 bits of the 96-bit magnitude.
	 */
	final void writeDecimal(BigDecimal number, String logComment) throws IOException {
		logGroupStart(decode("") + logComment);
		if (alignmentEnabled) 
			writePadding(8);

		// COM scale cannot be negative, so 1.2E+3 (unscaled 12, scale -3) becomes 1200 with scale
		// 0 before the scale byte is written.
		if (number.scale() < 0)
			number = number.setScale(0);

		// Reserved word (VT_DECIMAL)
		writeShort(14,decode(""),decode(""));
		writeByte(number.scale(),decode(""),decode(""));

		if (number.signum() < 0) {
			// Sign
			writeByte(128,decode(""),decode(""));
			if (Dispatch.controlFlag != 0)
				writeByte(0,decode(""),decode(""));
		}
		else {
			// Sign
			writeByte(0,decode(""),decode(""));	
		}
		
		number.toBigInteger();

		// Implied point
		BigDecimal newNumber = number.movePointRight(number.scale());
		// Moving the point right by the scale gives the unscaled integer; for example, -12.345
		// (scale 3) becomes 12345 after abs, and toByteArray gives 30 39.
		byte buffer[] = newNumber.toBigInteger().abs().toByteArray();

		// At most 12 bytes, or 13 when the first one is only a zero sign byte
		if (buffer.length > 12 && (buffer.length != 13 || buffer[0] != 0)) {
			throw new NumberFormatException(Messages.translate(Messages.SIZE_EXCEEDED_COM_DECIMALS_MAX_SIZE, number, Integer.toString(buffer.length)));
		}

		// Right-align the magnitude in 12 bytes, skipping a leading zero byte
		byte komsBuffer[] = buffer;
		byte buf[] = new byte[12];

		int readFrom = 0;
		// A leading zero is only a sign byte and is dropped. Zero itself gives [0], so readSize
		// becomes 0 and buf stays all zeros.
		if (komsBuffer[0] == 0) {
			readFrom = 1;
		}

		int readSize = komsBuffer.length - readFrom;
		// Right-aligns the magnitude: for 30 39, readSize is 2 and writeOffset is 10.
		int writeOffset = 12 - readSize;
		if (readSize != 0) {
			System.arraycopy(komsBuffer, readFrom, buf, writeOffset, readSize);
		}

		// write out
		long aHi = NdrReader.decodeUnsignedInt(false, buf, 0);
		// aHi reads bytes 0–3 of buf, and aLo packs bytes 4–7 above bytes 8–11; for 12345, aHi is
		// 0.
		long aLo = (NdrReader.decodeUnsignedInt(false, buf, 4) << 32) | NdrReader.decodeUnsignedInt(false, buf, 8);

		writeLong(aHi,decode(""),decode(""));
		// The low part is padded to an 8-byte boundary, while aHi above went out as a 4-byte
		// aligned value.
		writeAlignedLongRaw(aLo,decode(""),decode(""));

		logGroupEnd();

    }


    final void writeInt(int value, String format, String args) throws IOException {
		OutputStream dataOut = buffer;
		// Pads to 4 before the value; writePadding advances position itself, so the += 4 below
		// counts only the value.
		writePadding(4);
		if (littleEndian) {
			dataOut.write((int)(value >>>  0) & 0xFF);
			dataOut.write((int)(value >>>  8) & 0xFF);
			dataOut.write((int)(value >>> 16) & 0xFF);
			dataOut.write((int)(value >>> 24) & 0xFF);
			if (Dispatch.controlFlag != 0) {
				dataOut.write((int)(value >>> 24) & 0xFF);
				dataOut.write((int)(value >>> 16) & 0xFF);
				dataOut.write((int)(value >>>  8) & 0xFF);
				dataOut.write((int)(value >>>  0) & 0xFF);
			}
		} 
		else {
			dataOut.write((int)(value >>> 24) & 0xFF);
			dataOut.write((int)(value >>> 16) & 0xFF);
			dataOut.write((int)(value >>>  8) & 0xFF);
			dataOut.write((int)(value >>>  0) & 0xFF);
		}
		position += 4;
		if (logging) {
			logInt(format, args, value);
		}
	}
	
	/**
	 * Two-byte value, padded to 2 first.
	 */
	final void writeShort(int value, String format, String args) throws IOException {
		OutputStream dataOut = buffer;
		writePadding(2);
		if (littleEndian) {
			dataOut.write((int)(value >>>  0) & 0xFF);
			dataOut.write((int)(value >>>  8) & 0xFF);
			if (Dispatch.controlFlag != 0) {
				dataOut.write((int)(value >>>  8) & 0xFF);
				dataOut.write((int)(value >>>  0) & 0xFF);
			}
		} 
		else {
			dataOut.write((int)(value >>>  8) & 0xFF);
			dataOut.write((int)(value >>>  0) & 0xFF);
		}
		position += 2;
		if (logging) {
			logInt(format, args, value);
		}
	}
	
	final void writeByte(int value, String format, String args) throws IOException {
		// ByteArrayOutputStream keeps only the low 8 bits, so 128 goes out as 0x80 and 256 as 0.
		// No padding is written.
		buffer.write(value); position++;
		if (logging) {
			logInt(format, args, value);
		}
	}
	
	/**
	 * Despite taking a long, this writes only the low 32 bits, aligned to 4; 0xFFFFFFFF goes out
	 * as FF FF FF FF.
	 */
	final void writeLong(long value, String format, String args) throws IOException {
		OutputStream dataOut = buffer;
		writePadding(4);
		if (littleEndian) {
			dataOut.write((int)(value >>>  0 & 0xFF) | 0x00);
			dataOut.write((int)(value >>>  8 & 0xFF) | 0x00);
			dataOut.write((int)(value >>> 16 & 0xFF) | 0x00);
			dataOut.write((int)(value >>> 24 & 0xFF) | 0x00);
			if (Dispatch.controlFlag != 0) {
				dataOut.write((int)(value >>> 24 & 0xFF) | 0x00);
				dataOut.write((int)(value >>> 16 & 0xFF) | 0x00);
				dataOut.write((int)(value >>>  8 & 0xFF) | 0x00);
				dataOut.write((int)(value >>>  0 & 0xFF) | 0x00);
			}
		} 
		else {
			dataOut.write((int)(value >>> 24 & 0xFF) | 0x00);
			dataOut.write((int)(value >>> 16 & 0xFF) | 0x00);
			dataOut.write((int)(value >>>  8 & 0xFF) | 0x00);
			dataOut.write((int)(value >>>  0 & 0xFF) | 0x00);
		}
		position += 4;
		if (logging) {
			logLong(format, args, value);
		}
	}
	
	/**
	 * Writes all 64 bits with no padding; callers that need alignment use writeAlignedLongRaw.
	 */
	final void writeLongRaw(long value, String format, String args) throws IOException {
		OutputStream dataOut = buffer;
		if (littleEndian) {
			dataOut.write((int)(value >>>  0 & 0xFF) | 0x00);
			dataOut.write((int)(value >>>  8 & 0xFF) | 0x00);
			dataOut.write((int)(value >>> 16 & 0xFF) | 0x00);
			dataOut.write((int)(value >>> 24 & 0xFF) | 0x00);
			dataOut.write((int)(value >>> 32 & 0xFF) | 0x00);
			dataOut.write((int)(value >>> 40 & 0xFF) | 0x00);
			dataOut.write((int)(value >>> 48 & 0xFF) | 0x00);
			dataOut.write((int)(value >>> 56 & 0xFF) | 0x00);
			if (Dispatch.controlFlag != 0) {
				dataOut.write((int)(value >>> 56 & 0xFF) | 0x00);
				dataOut.write((int)(value >>> 48 & 0xFF) | 0x00);
				dataOut.write((int)(value >>> 40 & 0xFF) | 0x00);
				dataOut.write((int)(value >>> 32 & 0xFF) | 0x00);
				dataOut.write((int)(value >>> 24 & 0xFF) | 0x00);
				dataOut.write((int)(value >>> 16 & 0xFF) | 0x00);
				dataOut.write((int)(value >>>  8 & 0xFF) | 0x00);
				dataOut.write((int)(value >>>  0 & 0xFF) | 0x00);
			}
		} 
		else {
			dataOut.write((int)(value >>> 56 & 0xFF) | 0x00);
			dataOut.write((int)(value >>> 48 & 0xFF) | 0x00);
			dataOut.write((int)(value >>> 40 & 0xFF) | 0x00);
			dataOut.write((int)(value >>> 32 & 0xFF) | 0x00);
			dataOut.write((int)(value >>> 24 & 0xFF) | 0x00);
			dataOut.write((int)(value >>> 16 & 0xFF) | 0x00);
			dataOut.write((int)(value >>>  8 & 0xFF) | 0x00);
			dataOut.write((int)(value >>>  0 & 0xFF) | 0x00);
		}
		position += 8;
		if (logging) {
			logLong(format, args, value);
		}
	}

	final void writeAlignedLongRaw(long value, String format, String args) throws IOException {
		writePadding(8);
		writeLongRaw(value,format,args);
	}

	final void writeAlignedShort(int value,String format,String args) throws IOException {
		// writeShort already pads to 2, so no extra alignment is added here.
		writeShort(value,format,args);
	}
	
	final void writeByteTagged(int value, String format, String args) throws IOException {
		writeByte(value,format,args);
	}
	
	final void writeFloat(float value, String format, String args) throws IOException {
		// The IEEE 754 bits go out as a 4-byte aligned int.
		writeInt(Float.floatToIntBits(value),format,args);
	}
	
	final void writeDouble(double value, String format, String args) throws IOException {
		// The IEEE 754 bits go out as an 8-byte aligned 64-bit value.
		writeAlignedLongRaw(Double.doubleToLongBits(value),format,args);
	}
	
	/**
	 * Same layout as writeShort, but it never logs; used per character by writeUnicodeString.
	 */
	final void writeAlignedShortRaw(int value) throws IOException {
		OutputStream dataOut = buffer;
		writePadding(2);
		if (littleEndian) {
			dataOut.write((int)(value >>>  0) & 0xFF);
			dataOut.write((int)(value >>>  8) & 0xFF);
			if (Dispatch.controlFlag != 0) {
				dataOut.write((int)(value >>> 8) & 0xFF);
				dataOut.write((int)(value >>> 0) & 0xFF);
			}
		} 
		else {
			dataOut.write((int)(value >>>  8) & 0xFF);
			dataOut.write((int)(value >>>  0) & 0xFF);
		}
		position += 2;
	}

	final void writeUnicodeString(String value, String logComment) throws IOException {
		// One 2-byte UTF-16 unit per char, with no length prefix and no terminator. A surrogate
		// pair becomes two units, and the string is logged once as a whole.
		for (int i = 0; i < value.length(); i++) {
			writeAlignedShortRaw(value.charAt(i));
		}
		if (logging) {
			logText(decode(""), logComment, value);
		}
	}
	
	/**
	 * Writes the string in modified UTF-8, preceded by its 2-byte big-endian length.
	 */
	final void writeUtf8String(String value) throws IOException {
		OutputStream dataOut = buffer;
		int strlen = value.length();
		int length = 0;
		// The first pass only sizes the output. An over-long string throws before any byte is
		// written, so the buffer is left unchanged.
		for (int i = 0; i < strlen; i++) {
			char c = value.charAt(i);
			// Chars 1–127 take one byte, chars above 0x7FF take three, and the rest take two,
			// including '\0'. For example, "aé€" sizes to 1+2+3 = 6.
			if (c >= '\001' && c <= '\177') {
				length++;
				continue;
			}
			if (c > '\u07FF') {
				length += 3;
				continue;
			}
			length += 2;
		}

		if (length > 65535)
			throw new UTFDataFormatException();
		
		// Two-byte length prefix, high byte first whatever the stream's byte order; "aé€" gets 00
		// 06.
		dataOut.write(length >>> 8 & 0xFF);
		dataOut.write(length >>> 0 & 0xFF);
		for (int i = 0; i < strlen; i++) {
			char c = value.charAt(i);
			if (c >= '\001' && c <= '\177') {
				dataOut.write(c);
				continue;
			}
			if (c > '\u07FF') {
				dataOut.write(0xE0 | c >> 12 & 0xF);
				dataOut.write(0x80 | c >> 6 & 0x3F);
				dataOut.write(0x80 | c >> 0 & 0x3F);
				position += 2;
				if (Dispatch.controlFlag != 0) {
					dataOut.write(0xC0 | c >> 6 & 0x1F);
					dataOut.write(0x80 | c >> 0 & 0x3F);
					position++;
				} 
			}
			else {
				dataOut.write(0xC0 | c >> 6 & 0x1F);
				dataOut.write(0x80 | c >> 0 & 0x3F);
				position++;
			}
		}
		// Each char was counted once here, plus 2 for the prefix; the per-char extras were added
		// in the loop. For "aé€": 3+2 plus 1+2 gives 8.
		position += strlen + 2;
	}
	
	void writeUuid(Uuid uuid,String logComment) throws IOException {
		// The Uuid decides its own layout and writes through this stream's methods.
		uuid.writeTo(this);
		if (logging)
			logText(decode(""),logComment,uuid.toString());
	}
	
	final void writeBstr(String value, String logComment) throws IOException {
		logGroupStart(decode("") + logComment);
		if (value != null) {
			// A non-null value is written as three 4-byte counts and then the UTF-16 units; "Hi"
			// gives 2, 4, 2, followed by 'H' and 'i'.
			writeLong(value.length(),decode(""),decode(""));				// elements allocated 
			writeLong(value.length() * 2,decode(""),decode(""));           // size in bytes 
			writeLong(value.length(),decode(""),decode(""));				// elements used
			writeUnicodeString(value,decode(""));
			if (Dispatch.controlFlag == 0) {
				logGroupEnd();
				return;
			}
		} 
		// null value
		writeLong(0,decode(""),decode(""));          // elements allocated
		writeLong(0xFFFFFFFF,decode(""),decode(""));    // size in bytes 
		writeLong(0,decode(""),decode(""));          // elements used
		writeUnicodeString("",decode(""));
		logGroupEnd();
	}
	
	final void writeDate(Date date, String logComment) throws IOException {
		// The COM date value goes out as an 8-byte aligned double, and null format arguments are
		// passed for the value itself.
		writeDouble(javaDateToComDate(date),null,null);
		logText(decode(""), logComment, date + "");
	}

	/**
	 * Reverses the XOR scrambling applied to the class's string constants.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			char ch = chars[i];
			int key;
			// Each char is XORed with one of five keys, chosen by its index modulo 5; applying it
			// twice gives back the input.
			switch (i % 5) {
				case 0:
					key = 21;
					break;
				case 1:
					key = 16;
					break;
				case 2:
					key = 25;
					break;
				case 3:
					key = 67;
					break;
				default:
					key = 99;
					break;
			}
			chars[i] = (char) (ch ^ key);
		}
		return new String(chars);
	}
}
