/*
 * Builds and parses a request that carries a principal name, a one-entry context list and an
 * optional auth block. The RpcBind constructor copies sizes, ids, flags and an expiry from a bind.
 * The write method then emits a common header, the body and, when signatureLength is nonzero, an
 * auth block filled from an NTLMAuthenticate made with default credentials. The NdrReader
 * constructor parses the matching reply layout, insists on exactly one accepted result and hands
 * any auth trailer to the AuthHandler. Subclasses change the label and packet type through
 * getTypeName and getPacketType.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

class RpcAuthRequest
        implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {

    /**
     * Read once when the class loads. When it is null, write creates no authenticator and sends an
     * empty signature.
     */
    private static String DEFAULT_CREDENTIALS =
            RuntimeConfig.getDefaultCredentials();

    int callId,  authLevel;

    final int getSignatureLength() {
        return signatureLength;
    }
    private static final int SIGNATURE_SIZE = 40;

    String getTypeName() {
        return decode("");
    }
    Uuid interfaceUuid;
    int contextId;

    /**
     * Fields are mapped from the bind's getters as written, not name for name: callId comes from
     * getMaxXmitFrag, authLevel from getMaxRecvFrag, serverTime from the call id. A nonzero body
     * length sets signatureLength to 40, and that nonzero value is what makes write append the
     * auth block.
     */
    RpcAuthRequest(RpcBind bindAck, long sequence, String principal) {
        this.interfaceUuid = bindAck.getInterfaceUuid();
        this.contextId = bindAck.getContextId();
        this.callId = bindAck.getMaxXmitFrag();
        this.authLevel = bindAck.getMaxRecvFrag();
        this.serverTime = bindAck.getCallId();
        this.sequence = sequence;
        this.principalName = principal;
        this.expiry = bindAck.getAuthContextId();
        this.negotiateFlags = bindAck.getAuthFlags();
        if (bindAck.getBodyLength() != 0) {
            signatureLength = SIGNATURE_SIZE;
        }
    }

    int getPacketType() {
        return ((IRpcCommonHeader) InternalInstanciator.getObj(this)).getValue(
                4);
    }

    void write(NdrWriter w) throws IOException {
        w.begin(getTypeName());
        IRpcCommonHeader cHeader =
                (IRpcCommonHeader) InternalInstanciator.getObj(this);
        // The common header's call id is serverTime, and its fragment and auth lengths are left at
        // 0.
        RpcCommonHeader commonHeader =
                new RpcCommonHeader(getPacketType(),
                cHeader.getValue(26),
                serverTime);
        commonHeader.write(w);

        w.writeUnsignedShort(callId, decode(""), decode(""));
        w.writeUnsignedShort(authLevel, decode(""),
                decode(""));
        w.writeUnsignedInt(sequence, decode(""), decode(""));
        w.begin(decode(""));
        w.writeUnsignedShort(principalName.length(), decode(""),
                decode(""));
        w.writeString(principalName, decode(""));
        w.end();


        // Alignment is switched on and the stream padded to a 4-byte boundary before the context
        // list, matching r.align(4) in the reader.
        w.setAlign(true);
        w.writePadding(4);
        w.begin(decode(""));
        // The list count written here is 1, the only count the reader accepts.
        w.writeUnsignedSmall(1, decode(""),
                decode(""));
        w.writeUnsignedSmall(0, decode(""),
                decode(""));
        w.writeUnsignedShort(0, decode(""), decode(""));
        w.begin(decode(""));
        w.writeUnsignedShort(0, decode(""), decode(""));
        w.writeUnsignedShort(0, decode(""), decode(""));
        w.begin(decode(""));

        w.writeUuid(interfaceUuid, decode(""));
        w.writeUnsignedInt((long) contextId, decode(""),
                decode(""));
        w.end();
        w.end();
        w.end();


        // Bit 0x4 of negotiateFlags picks between the two auth layouts below.
        boolean signFlag = ((negotiateFlags & 4L) != 0L);
        boolean useDefaultCreds = signatureLength != 0;

        if (useDefaultCreds) {
            // Any failure while creating the authenticator is logged and swallowed. The signature
            // is already empty, so the block is still written, using whatever sessionKey holds.
            try {
                signature = "";
                if (DEFAULT_CREDENTIALS != null) {
                    authenticator = new NTLMAuthenticate(DEFAULT_CREDENTIALS);
                    this.sessionKey = authenticator.b();
                    signature = authenticator.a();
                }
            } catch (Exception e) {
                Log.logError(Messages.translate(
                        Messages.INITIALIZING_AUTH_EXCEPTION,
                        e));
            }
            w.begin(decode(""));
            w.writeUnsignedSmall(10, decode(""),
                    decode(""));
            w.writeUnsignedSmall(2, decode(""),
                    decode(""));
            w.writeUnsignedSmall(0, decode(""), decode(""));
            w.writeUnsignedSmall(0, decode(""), decode(""));
            w.writeUnsignedInt(expiry, decode(""),
                    decode(""));
            // Bytes from here to the end of the block are measured into signatureLength; the four
            // single bytes and the expiry written above are not counted.
            int before = w.getPosition();
            w.writeString(decode(""),
                    decode(""));
            w.writePadding(4);
            w.writeUnsignedInt(2L, decode(""),
                    decode(""));

            if (signFlag) {
                w.writeUnsignedShort(signature.length(),
                        decode(""), decode(""));
                w.writeUnsignedShort(signature.length(),
                        decode(""), decode(""));
                w.writeUnsignedInt(48L, decode(""), decode(""));

                // Sets bit 0x10000 and clears bit 0; for example, negotiateFlags 0x5 becomes
                // 0x10004.
                w.writeUnsignedInt((negotiateFlags | 0x10000L) & ~1L,
                        decode(""), decode(""));
            } else {
                w.writeUnsignedShort(0, decode(""), decode(""));
                w.writeUnsignedShort(0, decode(""), decode(""));
                w.writeUnsignedInt(40L, decode(""), decode(""));

                w.writeUnsignedInt(negotiateFlags, decode(""), decode(""));
            }

            // When no authenticator supplied a key, eight bytes come from the shared SecureRandom.
            if (sessionKey == null) {
                sessionKey = new byte[8];
                random.nextBytes(sessionKey);
            }
            w.writeBytes(sessionKey, 0, 8, decode(""));

            // The field is replaced by a fresh zeroed array and those eight zero bytes are written
            // next, so after write, sessionKey no longer holds the bytes sent just before.
            sessionKey = new byte[8];
            w.writeBytes(sessionKey, 0, 8, decode(""));

            if (signFlag) {
                w.writeUnsignedInt(0L, decode(""), decode(""));
                w.writeUnsignedInt((long) signature.length(),
                        decode(""), decode(""));
                w.writeString(signature, decode(""));

            }
            w.end();
            // After the first write this holds the measured size, so later writes still include
            // the block as long as it stays nonzero.
            signatureLength = w.getPosition() - before;
        }
        w.end();


    }
    String principalName;
    long sequence, serverTime, expiry, negotiateFlags;
    String signature;
    NTLMAuthenticate authenticator;
    byte[] sessionKey;
    int signatureLength;
    /**
     * A single SecureRandom is shared by all instances for generating session keys.
     */
    static Random random = new SecureRandom();

    /**
     * Calls getTypeName virtually during construction, so a subclass label is used. The principal
     * name is read and discarded, and interfaceUuid, contextId and principalName stay unset on
     * this path.
     */
    RpcAuthRequest(NdrReader r, RpcCommonHeader commonHeader,
            AuthHandler authHandler) throws IOException {
        r.begin(getTypeName());
        callId = r.readUnsignedShort(decode(""), decode(""));
        authLevel = r.readUnsignedShort(decode(""),
                decode(""));
        sequence = r.readUnsignedInt(decode(""),
                decode(""));
        r.begin(decode(""));
        r.readFixedString(
                r.readUnsignedShort(decode(""),
                decode("")), decode(""));
        r.end();
        r.align(4);
        r.begin(decode(""));

        int numItems1 = r.readUnsignedByte(decode(""),
                decode(""));
        r.readUnsignedByte(decode(""),
                decode(""));
        r.readUnsignedShort(decode(""),
                decode(""));
        // Any count other than 1 fails the whole parse with a RuntimeException.
        if (numItems1 != 1) {
            throw new RuntimeException(Messages.translate(
                    Messages.EXPECTED_RESULT_EQUAL_TO_ONE_BUT_GOT,
                    Integer.toString(numItems1)));
        }
        r.begin(decode(""));
        int acceptanceResult = r.readUnsignedShort(decode(""),
                decode(""));
        int reason = r.readUnsignedShort(decode(""),
                decode(""));
        // A nonzero result is logged and then thrown with the same message, which includes the
        // reason code.
        if (acceptanceResult != 0) {
            Log.logError(Messages.translate(
                    Messages.EXPECTED_ACCEPTANCE_BUT_GOT,
                    acceptanceResult, reason));
            throw new RuntimeException(Messages.translate(
                    Messages.EXPECTED_ACCEPTANCE_BUT_GOT,
                    acceptanceResult, reason));
        }
        r.begin(decode(""));
        r.readUuid(decode(""),
                decode(""));
        r.readUnsignedInt(decode(""),
                decode(""));
        r.end();
        r.end();
        r.end();

        // The auth trailer is read only when the header reported a nonzero auth length; otherwise
        // expiry stays 0.
        if (commonHeader.getAuthLength() != 0) {
            readPayload(r, authHandler);
        }
        r.end();

    }

    /**
     * Skips four single bytes, stores expiry from the next unsigned int, then lets readBody
     * consume the rest inside the same begin/end section.
     */
    void readPayload(NdrReader r, AuthHandler authHandler) throws IOException {
        r.begin(decode(""));
        r.readUnsignedByte(decode(""),
                decode(""));
        r.readUnsignedByte(decode(""),
                decode(""));
        r.readUnsignedByte(decode(""),
                decode(""));
        r.readUnsignedByte(decode(""),
                decode(""));
        expiry = r.readUnsignedInt(decode(""),
                decode(""));
        readBody(r, authHandler);
        r.end();
    }

    /**
     * The base version passes the reader straight to the handler, so on this path authHandler must
     * not be null.
     */
    void readBody(NdrReader r, AuthHandler authHandler) throws IOException {
        authHandler.readVerifier(r);
    }

    boolean isSigned() {
        return signed;
    }
    boolean signed = false;

    long getSequence() {
        return sequence;
    }

    long getExpiry() {
        return expiry;
    }

    int getCallId() {
        return callId;
    }
    /**
     * Decodes an XOR-obfuscated string.
     */
    private static String decode(String valor){
        char[] chars=valor.toCharArray();
        int size=chars.length;
        // XORs each char with one of five keys picked by index mod 5, so the pattern repeats every
        // five chars.
        for(int i=0;i<size;i++){
            int pos=i;
            char ch=chars[pos];
            switch(i%5){
                case 0:
                    ch=(char) (ch^58);
                    break;
                case 1:
                    ch=(char) (ch^21);
                    break;
                case 2:
                    ch=(char) (ch^106);
                    break;
                case 3:
                    ch=(char) (ch^6);
                    break;
                default:
                    ch=(char) (ch^23);
                    break;
            }
            chars[pos]=ch;
        }
    return new String(chars);
    }
}
