package com.dorrotor.license;

import java.io.Serializable;
import java.util.Vector;

/**
 * A list of licences that serves only a caller that is a SecureAccess.
 */
class SecureVector implements Serializable {

    private Vector licenses = new Vector();

    int size(Object caller) {
        checkCaller(caller);
        return licenses.size();
    }

    Object elementAt(Object caller, int index) {
        checkCaller(caller);
        return licenses.elementAt(index);
    }

    /**
     * Runs before every read, so a caller that is not a SecureAccess, null included, gets
     * LicenseException.
     */
    private static void checkCaller(Object caller) {
        if (!(caller instanceof SecureAccess)) {
            throw new LicenseException();
        }
    }
}
