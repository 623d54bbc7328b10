/*
 * Holds, reads and writes a short acknowledgement PDU made of a version followed by a few
 * fixed-width fields. The RpcBind constructor builds an outgoing instance. The write method emits
 * a common header, then the version, two single-byte values and a fixed unsigned int. The
 * NdrReader constructor parses only the body and accepts a body that ends right after the version.
 */
package com.lantelio.jintegra;

import java.io.EOFException;
import java.io.IOException;

final class RpcAckPdu
        implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {

    long timestamp, sessionId;
    int version;

    /**
     * Copies the bind's call id into timestamp, which write later places in the common header's
     * call-id slot.
     */
    RpcAckPdu(RpcBind bindAck, int version) {
        this.timestamp = bindAck.getCallId();
        this.version = version;
    }

    RpcAckPdu(NdrReader r) throws IOException {
        r.begin(decode(""));
        version = r.readUnsignedShort(decode(""), decode(""));
        // The two bytes and the session id are optional. An EOFException here is swallowed, so a
        // body that stops after the version leaves sessionId at 0, and r.end() still runs.
        try {
            r.readUnsignedByte(decode(""), decode(""));
            r.readUnsignedByte(decode(""), decode(""));
            sessionId = r.readUnsignedInt(decode(""),
                    decode(""));
        } catch (EOFException e) {
        }

        r.end();

    }

    void write(NdrWriter w) throws IOException {
        w.begin(decode(""));
        IRpcCommonHeader cHeader =
                (IRpcCommonHeader) InternalInstanciator.getObj(this);
        // The header's fragment length is passed as a fixed 20, whatever the body writes.
        RpcCommonHeader commonHeader =
                new RpcCommonHeader(cHeader.getValue(5),
                cHeader.getValue(26),
                timestamp, 20);
        commonHeader.write(w);

        w.writeUnsignedShort(version, decode(""),
                decode(""));
        // These two bytes use lookups 22 and 23, the same ones RpcCommonHeader.write puts in its
        // first two bytes.
        w.writeUnsignedSmall((int) (cHeader.getValue(22)), decode(""),
                decode(""));
        w.writeUnsignedSmall((int) (cHeader.getValue(23)), decode(""),
                decode(""));
        w.writeUnsignedInt(5L, decode(""),
                decode(""));

        w.end();
    }
    /**
     * Decodes an XOR-obfuscated string.
     */
    private static String decode(String valor){
        char[] chars=valor.toCharArray();
        int size=chars.length;
        // Each char is XORed with one of five fixed keys chosen by its index mod 5, so index 5
        // reuses the key of index 0. Applying the method twice gives back the input.
        for(int i=0;i<size;i++){
            int pos=i;
            char ch=chars[pos];
            switch(i%5){
                case 0:
                    ch=(char) (ch^97);
                    break;
                case 1:
                    ch=(char) (ch^72);
                    break;
                case 2:
                    ch=(char) (ch^36);
                    break;
                case 3:
                    ch=(char) (ch^50);
                    break;
                default:
                    ch=(char) (ch^24);
                    break;
            }
            chars[pos]=ch;
        }
    return new String(chars);
    }
}
