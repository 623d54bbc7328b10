/*
 * Checks that the licence loader and SecureVector refuse callers that lack the marker interfaces
 * and serve those that have them.
 */
package com.dorrotor.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class LicenseChecksTest {

    @Test
    void loadContainerRefusesAProducerThatIsNotALicensedCaller() {
        // A plain Object is not a LicensedCaller, so loadContainer throws.
        assertThrows(LicenseException.class, () -> JintegraHelpers.loadContainer(new Object()));

        // The manager is a LicensedCaller; this part passes as long as the call does not throw.
        new JintegraLicenseManager().loadLicenses();
    }

    @Test
    void secureVectorServesOnlyASecureAccess() {
        SecureVector licenses = new SecureVector();

        assertThrows(LicenseException.class, () -> licenses.size(new Object()));
        assertThrows(LicenseException.class, () -> licenses.elementAt(new Object(), 0));
        // An anonymous SecureAccess passes the check and sees the empty list.
        assertEquals(0, licenses.size(new SecureAccess() { }));
    }
}
