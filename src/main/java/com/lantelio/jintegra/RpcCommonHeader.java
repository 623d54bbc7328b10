package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.IOException;

final class RpcCommonHeader
        implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {

    private static final int LENGTH_OFFSET = 8;
    private static final int FRAG_OFFSET = 10,  AUTH_OFFSET = 12;
    private int fragmentLength;
    private long callOffset;
    private int maxFragSize = 72,  authLength;
    private byte[] payloadPrefix = new byte[]{0x10, 0, 0, 0}; // data representation: little-endian, ASCII, IEEE
    private int flags;
    private static final int FLAGS_INDEX = 3,  HEADER_INDEX = 4;

    int getMaxFragSize() {
        return maxFragSize;
    }

    int getAuthLength() {
        return authLength;
    }

    int getFragmentLength() {
        return fragmentLength;
    }

    long getCallOffset() {
        return callOffset;
    }

    boolean hasAllFlags() {
        IRpcCommonHeader cHeader =
                (IRpcCommonHeader) InternalInstanciator.getObj(this);
        return (flags & cHeader.getValue(27)) ==
                cHeader.getValue(27);
    }

    static boolean hasFlagBit(byte[] header) throws IOException {
        IRpcCommonHeader ic = (IRpcCommonHeader)
            InternalInstanciator.getObj(new FlagHeaderKey());
        return (header[FLAGS_INDEX] &
                ic.getValue(27))
                != 0;
    }

    static boolean hasPadding(byte[] header) {
        boolean s = header.length < 4;
        return (header[HEADER_INDEX] &
                0xf0) != 0;
    }

    static byte getPacketKind(byte[] header) throws IOException {
        return header[2];
    }

    static int readLength(byte[] header, boolean bigEndian) throws IOException {
        NdrReader r = new NdrReader(
                bigEndian, new ByteArrayInputStream(header, LENGTH_OFFSET, 2), null);

        return r.f(null, null);
    }

    static long readOffset(byte[] header, boolean bigEndian) throws IOException {
        return NdrReader.a(bigEndian, header, AUTH_OFFSET);

    }

    static boolean hasStreamFlag(byte[] header) throws IOException {
        IRpcCommonHeader ic = (IRpcCommonHeader)
            InternalInstanciator.getObj(new StreamFlagHeaderKey());
        return (header[FLAGS_INDEX] &
                ic.getValue(25))
                != 0;
    }

    static void writeLengths(
            byte[] header, int fragLen, int authLen, boolean bigEndian)
            throws IOException {
        NdrWriter w = new NdrWriter(bigEndian, null);
        w.d(fragLen, null, null);
        w.d(authLen, null, null);
        byte[] data = w.e();

        System.arraycopy(data, 0, header, LENGTH_OFFSET, 2);
        System.arraycopy(data, 2, header, FRAG_OFFSET, 2);
    }

    RpcCommonHeader(int packetType, int flags, long timeStamp) throws IOException {
        this(packetType, flags, timeStamp, 0, 0);
    }

    RpcCommonHeader(int packetType, int flags, long timeStamp, int fragSize)
            throws IOException {
        this(packetType, flags, timeStamp, fragSize, 0);
    }

    RpcCommonHeader(int packetType, int flags,
            long timeStamp, int maxBufferSize, int authLength) throws IOException {
        this.fragmentLength = packetType;
        this.flags = flags;
        this.maxFragSize = maxBufferSize;
        this.authLength = authLength;
        callOffset = timeStamp;
    }

    final void write(NdrWriter w) throws IOException {
        w.a(decode(""));

        IRpcCommonHeader cHeader =
                (IRpcCommonHeader) InternalInstanciator.getObj(this);
        w.e((int) (cHeader.getValue(22)), decode(""),
                decode(""));
        w.e((int) (cHeader.getValue(23)), decode(""),
                decode(""));
        w.e(fragmentLength, decode(""),
                decode(""));
        w.e(flags, decode(""),
                decode(""));
        
        w.a(payloadPrefix, 0, 4, decode(""));
        w.d(maxFragSize, decode(""),
                decode(""));
        w.d(authLength, decode(""),
                decode(""));
        if (fragmentLength != cHeader.getValue(8)) {
            w.a(callOffset, decode(""),
                    decode(""));

        }
        w.c();

    }

    RpcCommonHeader(NdrReader r) throws IOException {
        r.a(decode(""));
        r.g(decode(""),
                decode(""));
        r.g(decode(""),
                decode(""));
        fragmentLength = r.g(decode(""),
                decode(""));
        flags = r.g(decode(""),
                decode(""));
        r.a(payloadPrefix, decode(""));
        maxFragSize = r.f(decode(""),
                decode(""));
        authLength = r.f(decode(""),
                decode(""));
        callOffset = r.e(decode(""),
                decode(""));
        r.c();

    }
    /**
     * Decodes an XOR-obfuscated string.
     */
    private static String decode(String valor){
        char[] chars=valor.toCharArray();
        int size=chars.length;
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
