package com.lantelio.jintegra;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

class RpcAuthRequest
        implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {

    private static String DEFAULT_CREDENTIALS =
            PropertyConfig.getStringSetting2();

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
        w.a(getTypeName());
        IRpcCommonHeader cHeader =
                (IRpcCommonHeader) InternalInstanciator.getObj(this);
        RpcCommonHeader commonHeader =
                new RpcCommonHeader(getPacketType(),
                cHeader.getValue(26),
                serverTime);
        commonHeader.write(w);

        w.d(callId, decode(""), decode(""));
        w.d(authLevel, decode(""),
                decode(""));
        w.a(sequence, decode(""), decode(""));
        w.a(decode(""));
        w.d(principalName.length(), decode(""),
                decode(""));
        w.a(principalName, decode(""));
        w.c();


        w.b(true);
        w.d(4);
        w.a(decode(""));
        w.e(1, decode(""),
                decode(""));
        w.e(0, decode(""),
                decode(""));
        w.d(0, decode(""), decode(""));
        w.a(decode(""));
        w.d(0, decode(""), decode(""));
        w.d(0, decode(""), decode(""));
        w.a(decode(""));

        w.a(interfaceUuid, decode(""));
        w.a((long) contextId, decode(""),
                decode(""));
        w.c();
        w.c();
        w.c();


        boolean signFlag = ((negotiateFlags & 4L) != 0L);
        boolean useDefaultCreds = signatureLength != 0;

        if (useDefaultCreds) {
            try {
                signature = "";
                if (DEFAULT_CREDENTIALS != null) {
                    authenticator = new NTLMAuthenticate(DEFAULT_CREDENTIALS);
                    this.sessionKey = authenticator.b();
                    signature = authenticator.a();
                }
            } catch (Exception e) {
                Log.a(Messages.translate(
                        Messages.INITIALIZING_AUTH_EXCEPTION,
                        e));
            }
            w.a(decode(""));
            w.e(10, decode(""),
                    decode(""));
            w.e(2, decode(""),
                    decode(""));
            w.e(0, decode(""), decode(""));
            w.e(0, decode(""), decode(""));
            w.a(expiry, decode(""),
                    decode(""));
            int before = w.b();
            w.a(decode(""),
                    decode(""));
            w.d(4);
            w.a(2L, decode(""),
                    decode(""));

            if (signFlag) {
                w.d(signature.length(),
                        decode(""), decode(""));
                w.d(signature.length(),
                        decode(""), decode(""));
                w.a(48L, decode(""), decode(""));

                w.a((negotiateFlags | 0x10000L) & ~1L,
                        decode(""), decode(""));
            } else {
                w.d(0, decode(""), decode(""));
                w.d(0, decode(""), decode(""));
                w.a(40L, decode(""), decode(""));

                w.a(negotiateFlags, decode(""), decode(""));
            }

            if (sessionKey == null) {
                sessionKey = new byte[8];
                random.nextBytes(sessionKey);
            }
            w.a(sessionKey, 0, 8, decode(""));

            sessionKey = new byte[8];
            w.a(sessionKey, 0, 8, decode(""));

            if (signFlag) {
                w.a(0L, decode(""), decode(""));
                w.a((long) signature.length(),
                        decode(""), decode(""));
                w.a(signature, decode(""));

            }
            w.c();
            signatureLength = w.b() - before;
        }
        w.c();


    }
    String principalName;
    long sequence, serverTime, expiry, negotiateFlags;
    String signature;
    NTLMAuthenticate authenticator;
    byte[] sessionKey;
    int signatureLength;
    static Random random = new SecureRandom();

    RpcAuthRequest(NdrReader r, RpcCommonHeader commonHeader,
            AuthHandler authHandler) throws IOException {
        r.a(getTypeName());
        callId = r.f(decode(""), decode(""));
        authLevel = r.f(decode(""),
                decode(""));
        sequence = r.e(decode(""),
                decode(""));
        r.a(decode(""));
        r.a(
                r.f(decode(""),
                decode("")), decode(""));
        r.c();
        r.d(4);
        r.a(decode(""));

        int numItems1 = r.g(decode(""),
                decode(""));
        r.g(decode(""),
                decode(""));
        r.f(decode(""),
                decode(""));
        if (numItems1 != 1) {
            throw new RuntimeException(Messages.translate(
                    Messages.EXPECTED_RESULT_EQUAL_TO_ONE_BUT_GOT,
                    Integer.toString(numItems1)));
        }
        r.a(decode(""));
        int acceptanceResult = r.f(decode(""),
                decode(""));
        int reason = r.f(decode(""),
                decode(""));
        if (acceptanceResult != 0) {
            Log.a(Messages.translate(
                    Messages.EXPECTED_ACCEPTANCE_BUT_GOT,
                    acceptanceResult, reason));
            throw new RuntimeException(Messages.translate(
                    Messages.EXPECTED_ACCEPTANCE_BUT_GOT,
                    acceptanceResult, reason));
        }
        r.a(decode(""));
        r.a(decode(""),
                decode(""));
        r.e(decode(""),
                decode(""));
        r.c();
        r.c();
        r.c();

        if (commonHeader.getAuthLength() != 0) {
            readPayload(r, authHandler);
        }
        r.c();

    }

    void readPayload(NdrReader r, AuthHandler authHandler) throws IOException {
        r.a(decode(""));
        r.g(decode(""),
                decode(""));
        r.g(decode(""),
                decode(""));
        r.g(decode(""),
                decode(""));
        r.g(decode(""),
                decode(""));
        expiry = r.e(decode(""),
                decode(""));
        readBody(r, authHandler);
        r.c();
    }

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
