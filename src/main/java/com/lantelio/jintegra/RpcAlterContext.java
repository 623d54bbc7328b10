/*
 * Builds and parses alter-context packets using RpcBind's layout. Outgoing packets carry no auth
 * handler. The reading constructor parses the acknowledgement with parseBindAck but skips
 * RpcBind's packet-type check, and the header type and auth body are overridden.
 */
package com.lantelio.jintegra;

import java.io.IOException;

final class RpcAlterContext extends RpcBind
{
    String getProtocolName()
    {
        return decodeString("");
    }

    RpcAlterContext(Uuid ruuid, int contextId, Invocation invoc)
    {
        super(ruuid, contextId, invoc, null);
    }

    /**
     * Runs RpcBind's no-argument constructor, so each field keeps its default until parseBindAck
     * fills it from the stream.
     */
    RpcAlterContext(NdrReader reader, RpcCommonHeader h) throws IOException
    {
        reader.begin(getProtocolName());
        parseBindAck(reader, h);
        reader.end();
    }

    void writeBody(NdrWriter writer) throws IOException
    {
        writer.begin(decodeString(""));
        int newbodyLength = writer.getOffset();
        writer.writeString(decodeString(""), decodeString(""));
        writer.writeInt8(
            0,
            decodeString(""),
            decodeString(""));
        writer.writeInt32(
            3L,
            decodeString(""),
            decodeString(""));
        byte[] authData = new byte[52];
        authData[40] = 23;
        writer.writeBytes(authData, 0, authData.length, decodeString(""));
        writer.end();
        // Counts from just after the section opens, so the length covers the string, the byte, the
        // int32 and the 52-byte block.
        bodyLength = writer.getOffset() - newbodyLength;
    }

    void writeHeader(NdrWriter writer, long callId) throws IOException
    {
        // Takes the packet type from lookup index 6, where RpcBind.writeHeader uses index 3.
        int type =((IRpcCommonHeader) InternalInstanciator.getObj(this)).getValue(6);
        RpcCommonHeader h = new RpcCommonHeader(type, 0, callId);
        h.write(writer);
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String s)
    {
        char[] buff = s.toCharArray();

        for (int i = 0, n = buff.length; i < n; i++)
            buff[i] ^= ("UL\005B+".charAt(i % 5));
        return new String(buff);
    }
}
