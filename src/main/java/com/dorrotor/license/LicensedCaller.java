package com.dorrotor.license;

/**
 * Marks a producer that may have the licence container loaded for it.
 */
interface LicensedCaller {
}
