package com.dorrotor.license;

/**
 * Loads the licence container for its callers.
 */
class JintegraLicenseManager implements LicensedCaller {

    /**
     * Passes itself as the LicensedCaller that loadContainer requires.
     */
    void loadLicenses() {
        JintegraHelpers.loadContainer(this);
    }
}
