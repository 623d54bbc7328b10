/*
 * Specialises RpcAuthRequest by swapping in its own type label and a packet type looked up with
 * key 7 instead of 4. The inherited write uses both, the label for begin and the packet type for
 * the common header. Parsing reuses the base reader with no auth handler, and readHeaderless reads
 * nothing.
 */
package com.lantelio.jintegra;

import java.io.IOException;

final class RpcAuth3Request extends RpcAuthRequest {

    /**
     * The base reader constructor also calls this before the subclass is initialised, so it must
     * not depend on instance fields; it uses none.
     */
    String getTypeName() {
        return decode3("");
    }

    int getPacketType() {
        return ((IRpcCommonHeader) InternalInstanciator.getObj(this)).getValue(
                7);
    }

    /**
     * The alter-context response is handed to the base constructor as its RpcBind, so every field
     * is copied from it there.
     */
    RpcAuth3Request(RpcAlterContext r, long sequence, String principal) {
        super(r, sequence, principal);


    }

    RpcAuth3Request(NdrReader r, RpcCommonHeader commonHeader) throws IOException {
        super(r, commonHeader, null);

    }

    void readHeaderless(NdrReader r) throws IOException {
    }
    /**
     * Decodes an XOR-obfuscated string.
     */
    private static String decode3(String valor){
        char[] chars=valor.toCharArray();
        int size=chars.length;
        // XORs each char with a key picked by index mod 5. The keys differ from those of the
        // same-shaped helpers in the other classes, so their results cannot be swapped.
        for(int i=0;i<size;i++){
            int pos=i;
            char ch=chars[pos];
            switch(i%5){
                case 0:
                    ch=(char) (ch^54);
                    break;
                case 1:
                    ch=(char) (ch^21);
                    break;
                case 2:
                    ch=(char) (ch^13);
                    break;
                case 3:
                    ch=(char) (ch^93);
                    break;
                default:
                    ch=(char) (ch^99);
                    break;
            }
            chars[pos]=ch;
        }
    return new String(chars);
    }
}
