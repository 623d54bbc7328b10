/*
 * Models the fixed header that precedes each RPC PDU in two forms. One is an object written
 * through NdrWriter or read through NdrReader; the other is a raw byte array probed by static
 * helpers at fixed offsets. Flag masks, the first two header bytes and one packet type come from
 * the IRpcCommonHeader that InternalInstanciator returns for an instance or a key object. The
 * write method omits the call id for one packet type while the reader always reads it, and
 * writeLengths patches both lengths into a header already built.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.IOException;

final class RpcCommonHeader
        implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {

    /**
     * Byte offsets in the raw header: fragment length at 8, auth length at 10, call id at 12.
     */
    private static final int LENGTH_OFFSET = 8;
    private static final int AUTH_LENGTH_OFFSET = 10,  CALL_ID_OFFSET = 12;
    private int packetType;
    private long callId;
    private int fragmentLength = 72,  authLength;
    private byte[] dataRepresentation = new byte[]{0x10, 0, 0, 0}; // data representation: little-endian, ASCII, IEEE
    private int flags;
    /**
     * FLAGS_INDEX is the flags byte; HEADER_INDEX is the first data representation byte.
     */
    private static final int FLAGS_INDEX = 3,  HEADER_INDEX = 4;

    int getFragmentLength() {
        return fragmentLength;
    }

    int getAuthLength() {
        return authLength;
    }

    int getPacketType() {
        return packetType;
    }

    long getCallId() {
        return callId;
    }

    /**
     * True only when every bit of mask 27 is set, whereas hasFlagBit accepts any one bit.
     */
    boolean hasAllFlags() {
        IRpcCommonHeader cHeader =
                (IRpcCommonHeader) InternalInstanciator.getObj(this);
        return (flags & cHeader.getValue(27)) ==
                cHeader.getValue(27);
    }

    /**
     * Being static, it fetches the mask through a FlagHeaderKey. It is true when any bit of mask
     * 27 is set in raw byte 3.
     */
    static boolean hasFlagBit(byte[] header) throws IOException {
        IRpcCommonHeader ic = (IRpcCommonHeader)
            InternalInstanciator.getObj(new FlagHeaderKey());
        return (header[FLAGS_INDEX] &
                ic.getValue(27))
                != 0;
    }

    /**
     * Tests the high nibble of byte 4. With the default data representation that byte is 0x10, and
     * 0x10 & 0xf0 = 0x10, so the result is true.
     */
    static boolean hasPadding(byte[] header) {
        return (header[HEADER_INDEX] &
                0xf0) != 0;
    }

    /**
     * Returned as a signed byte, so values above 127 come back negative.
     */
    static byte getPacketKind(byte[] header) throws IOException {
        return header[2];
    }

    /**
     * Wraps only the two bytes at offset 8 so that the reader honours the requested byte order;
     * the header must be at least 10 bytes long.
     */
    static int readLength(byte[] header, boolean bigEndian) throws IOException {
        NdrReader r = new NdrReader(
                bigEndian, new ByteArrayInputStream(header, LENGTH_OFFSET, 2), null);

        return r.readUnsignedShort(null, null);
    }

    static long readCallId(byte[] header, boolean bigEndian) throws IOException {
        return NdrReader.decodeUnsignedInt(bigEndian, header, CALL_ID_OFFSET);

    }

    static boolean hasStreamFlag(byte[] header) throws IOException {
        IRpcCommonHeader ic = (IRpcCommonHeader)
            InternalInstanciator.getObj(new StreamFlagHeaderKey());
        return (header[FLAGS_INDEX] &
                ic.getValue(25))
                != 0;
    }

    /**
     * Encodes both lengths in the requested byte order into a 4-byte buffer, then copies the
     * halves to offsets 8 and 10; for example, fragLen 72 little-endian gives bytes 0x48 0x00. The
     * header must be at least 12 bytes long.
     */
    static void writeLengths(
            byte[] header, int fragLen, int authLen, boolean bigEndian)
            throws IOException {
        NdrWriter w = new NdrWriter(bigEndian, null);
        w.writeUnsignedShort(fragLen, null, null);
        w.writeUnsignedShort(authLen, null, null);
        byte[] data = w.toByteArray();

        System.arraycopy(data, 0, header, LENGTH_OFFSET, 2);
        System.arraycopy(data, 2, header, AUTH_LENGTH_OFFSET, 2);
    }

    /**
     * Both shorter constructors pass 0 for whichever lengths they omit.
     */
    RpcCommonHeader(int packetType, int flags, long callId) throws IOException {
        this(packetType, flags, callId, 0, 0);
    }

    RpcCommonHeader(int packetType, int flags, long callId, int fragmentLength)
            throws IOException {
        this(packetType, flags, callId, fragmentLength, 0);
    }

    RpcCommonHeader(int packetType, int flags,
            long callId, int fragmentLength, int authLength) throws IOException {
        this.packetType = packetType;
        this.flags = flags;
        this.fragmentLength = fragmentLength;
        this.authLength = authLength;
        this.callId = callId;
    }

    final void write(NdrWriter w) throws IOException {
        w.begin(decode(""));

        IRpcCommonHeader cHeader =
                (IRpcCommonHeader) InternalInstanciator.getObj(this);
        // The first two bytes come from lookups 22 and 23; the NdrReader constructor skips them
        // without checking.
        w.writeUnsignedSmall((int) (cHeader.getValue(22)), decode(""),
                decode(""));
        w.writeUnsignedSmall((int) (cHeader.getValue(23)), decode(""),
                decode(""));
        w.writeUnsignedSmall(packetType, decode(""),
                decode(""));
        w.writeUnsignedSmall(flags, decode(""),
                decode(""));
        
        w.writeBytes(dataRepresentation, 0, 4, decode(""));
        w.writeUnsignedShort(fragmentLength, decode(""),
                decode(""));
        w.writeUnsignedShort(authLength, decode(""),
                decode(""));
        // For the packet type given by lookup 8 the call id is left out, so the header is 12 bytes
        // instead of 16, while the NdrReader constructor always reads all 16.
        if (packetType != cHeader.getValue(8)) {
            w.writeUnsignedInt(callId, decode(""),
                    decode(""));

        }
        w.end();

    }

    RpcCommonHeader(NdrReader r) throws IOException {
        r.begin(decode(""));
        r.readUnsignedByte(decode(""),
                decode(""));
        r.readUnsignedByte(decode(""),
                decode(""));
        packetType = r.readUnsignedByte(decode(""),
                decode(""));
        flags = r.readUnsignedByte(decode(""),
                decode(""));
        // Reads into the instance's own four-byte array that holds the default representation.
        r.readBytes(dataRepresentation, decode(""));
        fragmentLength = r.readUnsignedShort(decode(""),
                decode(""));
        authLength = r.readUnsignedShort(decode(""),
                decode(""));
        callId = r.readUnsignedInt(decode(""),
                decode(""));
        r.end();

    }
    /**
     * Decodes an XOR-obfuscated string.
     */
    private static String decode(String valor){
        char[] chars=valor.toCharArray();
        int size=chars.length;
        // XORs each char with a key chosen by index mod 5, so the same key repeats every five
        // chars.
        for(int i=0;i<size;i++){
            int pos=i;
            char ch=chars[pos];
            switch(i%5){
                case 0:
                    ch=(char) (ch^87);
                    break;
                case 1:
                    ch=(char) (ch^113);
                    break;
                case 2:
                    ch=(char) (ch^110);
                    break;
                case 3:
                    ch=(char) (ch^35);
                    break;
                default:
                    ch=(char) (ch^103);
                    break;
            }
            chars[pos]=ch;
        }
    return new String(chars);
    }
}
