/*
 * Stand-in for the relocated third-party Acme hash base class, which no registry
 * serves: the project's own small replacement, with only the members it calls.
 */
package com.dorrotor.license.Acme.Crypto;

import java.nio.charset.StandardCharsets;

public abstract class e {

    protected abstract void update(byte[] data);

    protected abstract byte[] finish();

    /**
     * Adds the text's UTF-8 bytes to the digest.
     */
    public void d(String value) {
        update(value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The digest in hex.
     */
    public String toString() {
        byte[] hash = finish();
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < hash.length; i++) {
            hex.append(Character.forDigit((hash[i] >> 4) & 0xf, 16));
            hex.append(Character.forDigit(hash[i] & 0xf, 16));
        }
        return hex.toString();
    }
}
