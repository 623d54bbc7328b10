/*
 * Stand-in for the relocated third-party Acme MD5 class, which no registry serves:
 * it hands the work on to java.security.MessageDigest.
 */
package com.dorrotor.license.Acme.Crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class f extends e {

    private MessageDigest md5;

    public f() {
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    protected void update(byte[] data) {
        md5.update(data);
    }

    protected byte[] finish() {
        return md5.digest();
    }
}
