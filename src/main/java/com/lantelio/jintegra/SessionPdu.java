/*
 * Carries one session PDU in one of two ways. The payload constructor prepares an outgoing PDU
 * that writeTo encodes: a header, four fixed small values, the session id and the payload's
 * verifier. The reading constructor decodes an incoming PDU from an NdrReader into three names and
 * two byte blocks. It uses the RPC header length to decide whether padding must be skipped.
 */
package com.lantelio.jintegra;

import java.io.IOException;

final class SessionPdu implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {

	// number of bytes the payload's verifier occupies
	private int encodedLength;

	/**
	 * Set only by the payload constructor; writeTo writes it and calls payload.writeVerifier, so
	 * payload must be non-null before writeTo.
	 */
	long sessionId;

	AuthHandler payload;

	/**
	 * The name, signature and data fields are filled only by the reading constructor, and stay
	 * null if it returns early.
	 */
	String senderName;

	String receiverName;

	String contextName;

	byte signature[];

	byte data[];

	/**
	 * Zero until writeTo has run; after that it holds the verifier size from the latest write.
	 */
	int getEncodedLength() {
		return encodedLength;
	}

	/**
	 * Builds an outgoing PDU; the name, signature and data fields stay null because writeTo never
	 * writes them.
	 */
	SessionPdu(AuthHandler payload, long sessionId) {
		this.payload = payload;
		this.sessionId = sessionId;
	}

	/*
	 * Unmarshaller.
	 */
	SessionPdu(NdrReader in, RpcCommonHeader rpcHeader) throws IOException {
		// Opens three nested structures, which the three endStruct calls at the end close.
		in.beginStruct(decryptString(""));
		in.readBytes(new byte[4], decryptString(""));
		in.beginStruct(decryptString(""));

		in.readUnsignedSmall(decryptString(""), decryptString(""));
		in.readUnsignedSmall(decryptString(""), decryptString(""));
		in.readUnsignedSmall(decryptString(""), decryptString(""));
		in.readUnsignedSmall(decryptString(""), decryptString(""));
		in.readUnsignedLong(decryptString(""), decryptString(""));
		in.beginStruct(decryptString(""));

		in.readBytes(new byte[8], decryptString(""));

		long dataRepresentation;
		dataRepresentation = in.readUnsignedLong(decryptString(""),
				decryptString(""));

		// Any value other than 3 logs a warning and returns, so every name and byte block stays
		// null.
		if (dataRepresentation != 3L) {
			Log.logWarning(Messages.translate(Messages.UNEXPECTED_MESSAGE_TYPE_IN_SPDU, Long.toString(dataRepresentation)));
			return;
		}

		// Each of the five blocks read here is a 2-byte length, a discarded 2-byte value and a
		// 4-byte value. Only the length is kept, except that the sender block's 4-byte value
		// becomes operation.
		int dataLength = in.readUnsignedShort(decryptString(""), decryptString(""));
		in.readUnsignedShort(decryptString(""), decryptString(""));
		in.readUnsignedLong(decryptString(""), decryptString(""));

		int signatureLength = in.readUnsignedShort(decryptString(""), decryptString(""));
		in.readUnsignedShort(decryptString(""), decryptString(""));
		in.readUnsignedLong(decryptString(""), decryptString(""));

		int senderNameLength = in.readUnsignedShort(decryptString(""), decryptString(""));
		in.readUnsignedShort(decryptString(""), decryptString(""));

		long operation = in.readUnsignedLong(decryptString(""), decryptString(""));

		int receiverNameLength = in.readUnsignedShort(decryptString(""), decryptString(""));
		in.readUnsignedShort(decryptString(""), decryptString(""));
		in.readUnsignedLong(decryptString(""), decryptString(""));

		int contextNameLength = in.readUnsignedShort(decryptString(""), decryptString(""));
		in.readUnsignedShort(decryptString(""), decryptString(""));
		in.readUnsignedLong(decryptString(""), decryptString(""));

		// strings are read byte-wise unless bit 0 of the verifier flags is set
		boolean singleByteStrings = true;
		int verifierLength = 0;
		long verifierFlags = 0L;

		// Operation 52 has no verifier descriptor, so verifierLength and verifierFlags stay 0 and
		// names are read one byte per character.
		if (operation == 52) {
			Log.log(Log.LEVEL_DEBUG, decryptString(""));
		} else {
			verifierLength = in.readUnsignedShort(decryptString(""), decryptString(""));
			in.readUnsignedShort(decryptString(""), decryptString(""));
			in.readUnsignedLong(decryptString(""), decryptString(""));

			verifierFlags = in.readUnsignedLong(decryptString(""), decryptString(""));
			// With flag bit 0 set, names use two-byte characters, so a 10-byte length reads 5
			// characters.
			singleByteStrings = (verifierFlags & 1) == 0;
		}

		// Whatever the header length leaves after a fixed 64 bytes and the five blocks. For
		// example, 200 with blocks of 40, 16, 10, 12 and 8 leaves 200 - 64 - 86 = 50.
		int offset = rpcHeader.getLength();

		offset -= 64;

		offset -= dataLength;
		offset -= signatureLength;
		offset -= senderNameLength;
		offset -= receiverNameLength;
		offset -= contextNameLength;

		// This flag adds an 8-byte string that is read, discarded and counted against offset.
		if ((verifierFlags & 0x02000000) != 0)
		{
			in.readString(8, decryptString(""));
			offset -= 8;
		}

		// Any positive remainder, whatever its size, skips exactly 16 bytes.
		if (offset > 0) {
			in.readBytes(new byte[16], decryptString(""));
		}

		// Read the three names, then the two byte blocks
		senderName = (singleByteStrings ? in.readString(senderNameLength, decryptString("")) : in.readUnicodeString(decryptString(""), senderNameLength / 2));

		receiverName = (singleByteStrings ? in.readString(receiverNameLength, decryptString("")) : in.readUnicodeString(decryptString(""), receiverNameLength / 2));

		contextName = (singleByteStrings ? in.readString(contextNameLength, decryptString("")) : in.readUnicodeString(decryptString(""), contextNameLength / 2));

		// The arrays are sized from the lengths read above; a length of 0 gives an empty array.
		data = new byte[dataLength];
		in.readBytes(data, decryptString(""));

		signature = new byte[signatureLength];
		in.readBytes(signature, decryptString(""));

		// Verifier bytes are present only when the descriptor was read; they are consumed and
		// dropped.
		if (operation != 52) {
			in.readBytes(new byte[verifierLength], decryptString(""));
		}

		// Close the three structures opened above
		in.endStruct();
		in.endStruct();
		in.endStruct();
	}

	final void writeTo(NdrWriter out) throws IOException {
		out.beginStruct(decryptString(""));

		// Builds the leading header from the value at index 8 of the IRpcCommonHeader that
		// InternalInstanciator returns for this PDU.
		IRpcCommonHeader stubHeader = (IRpcCommonHeader) InternalInstanciator.getObj(this);

		RpcCommonHeader stubPhase = new RpcCommonHeader(stubHeader.getValue(8), 0, 0L);
		stubPhase.write(out);

		out.writeBytes(new byte[0], 0, 8, decryptString(""));

		out.beginStruct(decryptString(""));

		// Four fixed one-byte values come before the session id.
		out.writeUnsignedSmall(10, decryptString(""), decryptString(""));

		out.writeUnsignedSmall(2, decryptString(""), decryptString(""));

		out.writeUnsignedSmall(0, decryptString(""), decryptString(""));

		out.writeUnsignedSmall(0, decryptString(""), decryptString(""));

		out.writeUnsignedLong(sessionId, decryptString(""), decryptString(""));

		// Measure how many bytes the payload's verifier takes
		int startPos = out.getPosition();
		payload.writeVerifier(out);

		// Writer positions before and after the verifier give its size; positions 48 and 80 give
		// 32.
		encodedLength = out.getPosition() - startPos;

		out.endStruct();

		out.endStruct();
	}

	/**
	 * XORs each character with one of five values chosen by its index modulo 5, so index 7 uses
	 * the third value.
	 */
	private static String decryptString(String encryptedText) {
		char[] text = encryptedText.toCharArray();
		int length = text.length;

		for (int index = 0; index < length; index++) {
			int keyChar = index % 5;

			text[index] ^= keyChar == 0 ? 66 : keyChar == 1 ? 63 : keyChar == 2 ? 82 : keyChar == 3 ? 83 : 10;
		}

		return new String(text);
	}

}
