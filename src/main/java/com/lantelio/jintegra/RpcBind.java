/*
 * Models a bind exchange. An instance is either built from an Invocation and serialised with
 * write, or built from an NdrReader and filled by parseBindAck. write emits the header through the
 * overridable writeHeader, then fragment sizes, the association group and one presentation context
 * with the interface UUID and NDR transfer syntax. When a real auth handler is present, writeBody
 * adds an auth trailer. parseBindAck reads the same layout, checks each result byte, and reads an
 * optional trailer whose flag bits decide which fields are skipped.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class RpcBind implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D
{
    /**
     * Set only by parseBindAck from the first int16 of the acknowledgement; write sends the
     * literal 5840 instead.
     */
    int maxXmitFrag;
    Uuid transferSyntax;

    int getMaxXmitFrag()
    {
        return maxXmitFrag;
    }

    Uuid getTransferSyntax()
    {
        return transferSyntax;
    }

    int maxRecvFrag;

    int getMaxRecvFrag()
    {
        return maxRecvFrag;
    }

    private Uuid interfaceUuid;

    Uuid getInterfaceUuid()
    {
        return interfaceUuid;
    }

    private int contextId;
    private AuthHandler auth;
    /**
     * Package-visible so RpcAlterContext can set it. After parsing it holds the header's auth
     * length, and after writing it holds the bytes appended by writeBody. A nonzero parsed value
     * makes parseBindAck read the trailer.
     */
    int bodyLength = 0;
    private long authContextId;

    int getContextId()
    {
        return contextId;
    }

    long getAuthContextId()
    {
        return authContextId;
    }

    private long assocGroup;

    long getAssocGroup()
    {
        return assocGroup;
    }

    private long callId;

    long getCallId()
    {
        return callId;
    }

    /**
     * Written as the int16 that opens the context element, and overwritten by the matching field
     * when an acknowledgement is parsed.
     */
    private int frameLength;
    /**
     * Flag word from the parsed auth trailer; bit 0x2000000 is cleared once consumed, so
     * getAuthFlags does not return it.
     */
    long authFlags;

    long getAuthFlags()
    {
        return authFlags;
    }

    RpcBind()
    {
    }

    /**
     * readBindHeader checks the header before parseBindAck runs, and a packet type other than the
     * index-3 value is logged and raised as RuntimeException.
     */
    RpcBind(NdrReader reader) throws IOException
    {
        reader.begin(getProtocolName());
        RpcCommonHeader h = readBindHeader(reader);
        if (h.getPacketType() != ((IRpcCommonHeader) InternalInstanciator.getObj(this)).getValue(3))
        {
            Log.log(Messages.translate(Messages.RPC_EXPECTED_BIND_BUT_GOT,
                Integer.toString(h.getPacketType())));
            throw new RuntimeException(Messages.translate(Messages.EXPECTED_BIND_BUT_GOT,
                Integer.toString(h.getPacketType())));
        }
        parseBindAck(reader, h);
        reader.end();
    }

    /**
     * auth may be null, as RpcAlterContext passes, and write then omits the auth trailer.
     */
    RpcBind(Uuid ruuid, int contextId, Invocation invoc, AuthHandler auth)
    {
        interfaceUuid = ruuid;
        this.contextId = contextId;
        callId = invoc.getCallId();
        authContextId = invoc.getAuthContextId();
        frameLength = invoc.getFrameLength(ruuid);
        assocGroup = invoc.getAssocGroup();
        this.auth = auth;
    }

    final int getBodyLength()
    {
        return bodyLength;
    }

    /**
     * Subclasses override this to send another packet type with the same body layout.
     */
    void writeHeader(NdrWriter writer, long callId) throws IOException
    {
        int type = ((IRpcCommonHeader) InternalInstanciator.getObj(this)).getValue(3);
        RpcCommonHeader h = new RpcCommonHeader(type, 0, callId);
        h.write(writer);
    }

    final void write(NdrWriter writer) throws IOException
    {
        writer.begin(getProtocolName());
        writeHeader(writer, callId);
        writer.writeInt16(5840, decode(""), decode(""));
        writer.writeInt16(5840, decode(""), decode(""));
        writer.writeInt32(assocGroup, decode(""), decode(""));
        writer.begin(decode(""));
        // Matches parseBindAck field for field. This byte is the one read there into
        // secAddrLength, and the value 1 makes its loop read no further entries when the control
        // flag is 0.
        writer.writeInt8(1, decode(""), decode(""));
        writer.writeInt8(0, decode(""), decode(""));
        writer.writeInt16(0, decode(""), decode(""));
        writer.begin(decode(""));
        writer.writeInt16(frameLength, decode(""), decode(""));
        // Sits where parseBindAck requires a result byte of 1, or else throws.
        writer.writeInt8(1, decode(""), decode(""));
        writer.writeInt8(0, decode(""), decode(""));
        writer.begin(decode(""));
        writer.writeUuid(interfaceUuid, decode(""));
        writer.writeInt32(contextId, decode(""), decode(""));
        writer.begin(decode(""));
        writer.writeUuid(NDR_SYNTAX_ID, decode(""));
        writer.writeInt32(NDR_SYNTAX_VERSION, decode(""), decode(""));
        writer.end();
        writer.end();
        writer.end();
        writer.end();
        // NullAuth counts as no authentication, so no trailer is written and bodyLength keeps its
        // prior value.
        if (auth != null && !(auth instanceof NullAuth))
        {
            writer.begin(decode(""));
            // The first trailer byte is the field parseBindAck reads as authType, where only 9
            // adds a 68-byte skip.
            writer.writeInt8(10, decode(""), decode(""));
            writer.writeInt8(2, decode(""), decode(""));
            writer.writeInt8(0, decode(""), decode(""));
            writer.writeInt8(0, decode(""), decode(""));
            writer.writeInt32(authContextId, decode(""), decode(""));
            writeBody(writer);
            writer.end();
        }
        writer.end();
    }

    void writeBody(NdrWriter writer) throws IOException
    {
        // The offset difference gives the auth data length: offsets 100 before and 140 after give
        // bodyLength 40.
        int newbodyLength = writer.getOffset();
        auth.writeAuth(writer);
        bodyLength = writer.getOffset() - newbodyLength;
    }

    RpcCommonHeader readBindHeader(NdrReader reader) throws IOException
    {
        RpcCommonHeader h = new RpcCommonHeader(reader);
        if (h.getPacketType() != ((IRpcCommonHeader) InternalInstanciator.getObj(this)).getValue(3))
        {
            Log.log(Messages.translate(Messages.RPC_EXPECTED_BIND_BUT_GOT,
                Integer.toString(h.getPacketType())));
            throw new RuntimeException(Messages.translate(Messages.EXPECTED_BIND_BUT_GOT,
                Integer.toString(h.getPacketType())));
        }
        return h;
    }

    /**
     * Expects the reader positioned right after header h. callId and bodyLength come from h and
     * the rest from the stream, and any result byte other than 1 is logged and thrown as
     * RuntimeException.
     */
    void parseBindAck(NdrReader reader, RpcCommonHeader h) throws IOException
    {
        // Read once, so a change to the control flag during parsing does not affect the loop
        // below.
        int flowFlag = Dispatch.controlFlag;
        callId = h.getCallId();
        bodyLength = h.getAuthLength();
        maxXmitFrag = reader.readInt16(decode(""), decode(""));
        maxRecvFrag = reader.readInt16(decode(""), decode(""));
        assocGroup = reader.readInt32(decode(""), decode(""));
        reader.begin(decode(""));
        int secAddrLength = reader.readInt8(decode(""), decode(""));
        reader.readInt8(decode(""), decode(""));
        reader.readInt16(decode(""), decode(""));
        reader.begin(decode(""));
        frameLength = reader.readInt16(decode(""), decode(""));
        int returnCode = reader.readInt8(decode(""), decode(""));
        if (returnCode != 1)
        {
            Log.log(Messages.RPC_BIND_PROTOCOL_ERROR);
            throw new RuntimeException(Messages.RPC_BIND_ERROR);
        }
        reader.readInt8(decode(""), decode(""));
        reader.begin(decode(""));
        interfaceUuid = reader.readUuid(decode(""), decode(""));
        contextId = (int) reader.readInt32(decode(""), decode(""));
        reader.begin(decode(""));
        transferSyntax = reader.readUuid(decode(""), decode(""));
        reader.readInt32(decode(""), decode(""));
        reader.end();
        reader.end();
        reader.end();
        reader.end();
        // read the remaining result entries
        int resultIndex = 1;
        // With flowFlag 0 the loop reads secAddrLength minus one further entries. For
        // secAddrLength 3, resultIndex goes 1, 2, 3 while two entries are read, and then the break
        // fires; for 0 or 1 none are read. With a nonzero flag, one entry is read before the count
        // is checked.
        boolean loopDone = flowFlag == 0;
        for (;;)
        {
            if (loopDone)
            {
                if (resultIndex < secAddrLength)
                {
                    loopDone = false;
                    continue;
                }
                returnCode = bodyLength;
                if (flowFlag == 0)
                {
                    break;
                }
            }
            else
            {
                reader.begin(decode(""));
                reader.readInt16(decode(""), decode(""));
                returnCode = reader.readInt8(decode(""), decode(""));
            }
            if (returnCode != 1)
            {
                Log.log(Messages.RPC_BIND_PROTOCOL_ERROR);
                throw new RuntimeException(Messages.RPC_BIND_ERROR);
            }
            reader.readInt8(decode(""), decode(""));
            reader.begin(decode(""));
            reader.readUuid(decode(""), decode(""));
            reader.readInt32(decode(""), decode(""));
            reader.begin(decode(""));
            reader.readUuid(decode(""), decode(""));
            reader.readInt32(decode(""), decode(""));
            reader.end();
            reader.end();
            reader.end();
            resultIndex++;
            loopDone = true;
        }
        // bodyLength here is the header's auth length, so zero means the packet has no trailer.
        if (bodyLength != 0)
        {
            reader.begin(decode(""));
            int authType = reader.readInt8(decode(""), decode(""));
            reader.readInt8(decode(""), decode(""));
            reader.readInt8(decode(""), decode(""));
            reader.readInt8(decode(""), decode(""));
            authContextId = reader.readInt32(decode(""), decode(""));
            // authType 9 carries 68 extra bytes before the common 7-byte skip; alignment to 4 then
            // precedes the flag word.
            if (authType == 9)
                reader.skip(68, decode(""));
            reader.skip(7, decode(""));

            reader.align(4);
            reader.readInt32(decode(""), decode(""));
            authFlags =
                reader.readInt32(decode(""), decode("")) ;
                
                 boolean lastFlag= false;
            // flag 0x2000000 adds an 8-byte block before the names
            if ((authFlags & 0x2000000L) != 0) {
            	// Remembers the bit so the 8-byte skip happens after both length fields are read.
            	lastFlag=true;
                authFlags &= ~0x2000000L;
			} 

            int responderLengthLength = 0;
            // Bit 0x1000 adds a length, a second int16 and an int32, and only the first length is
            // kept; bit 0x2000 below works the same way.
            if ((authFlags & 0x1000L) != 0)
            {
                responderLengthLength = reader.readInt16(decode(""),
                    decode(""));
                reader.readInt16(decode(""), decode(""));
                reader.readInt32(decode(""), decode(""));
            }
            int serverLengthLength = 0;
            if ((authFlags & 0x2000L) != 0)
            {
                serverLengthLength = reader.readInt16(
                    decode(""), decode(""));
                reader.readInt16(decode(""), decode(""));
                reader.readInt32(decode(""), decode(""));
            }
            // Skips run as the 8-byte block, then server bytes, then responder bytes. For example,
            // flags 0x3000 with responder length 12 and server length 20 skip 20 and then 12
            // bytes.
            if (lastFlag)
                reader.skip(8, decode(""));
            reader.skip(serverLengthLength, decode(""));
            reader.skip(responderLengthLength, decode(""));
            reader.end();
        }
    }

    /**
     * Label for the outermost begin in write and in the reading constructor; subclasses override
     * it.
     */
    String getProtocolName()
    {
        return decode("");
    }

    private static final int MAX_XMIT_FRAG = 5840;
    private static final int MAX_RECV_FRAG = 5840;
    /**
     * Built once at class load and written, followed by NDR_SYNTAX_VERSION, as the transfer syntax
     * of the single context element.
     */
    private static final Uuid NDR_SYNTAX_ID =
        new Uuid(decode(""));

    private static final int NDR_SYNTAX_VERSION = 2;

    // XOR-decodes an obfuscated string literal
    private static String decode(String s)
    {
        char[] buff = s.toCharArray();

        // Position i uses key character i % 5, so the key repeats every five characters; position
        // 7 uses key character 2.
        for (int i = 0, n = buff.length; i < n; i++)
            buff[i] ^= ("|2\007\021M".charAt(i % 5));
        return new String(buff);
    }

    final static int PROTOCOL_VERSION = 10;
}
