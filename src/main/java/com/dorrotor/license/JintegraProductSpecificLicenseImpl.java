package com.dorrotor.license;

import java.io.Serializable;

/**
 * The licence of one product.
 */
class JintegraProductSpecificLicenseImpl implements Serializable {

    String productName;
    String licensee;
    String serialNumber;
    int evaluationDays;
    Details details = new Details();

    /**
     * Serializable as well, because each licence holds one and is written out with it.
     */
    static class Details implements Serializable {
        String edition;
        String licenseType;
        // milliseconds since 1970, as text
        String creationTime;
    }
}
