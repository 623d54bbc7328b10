package com.dorrotor.license;

/**
 * Thrown when a licence cannot be loaded or read, or a caller may not read it.
 */
public class LicenseException extends RuntimeException {

    static int mode = 0;

    /**
     * Carries no message; SecureVector throws it this way when it refuses a caller.
     */
    public LicenseException() {
    }

    public LicenseException(String message) {
        super(message);
    }
}
