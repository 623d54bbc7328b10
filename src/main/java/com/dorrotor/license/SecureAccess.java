package com.dorrotor.license;

/**
 * Marks a caller that may read the licences that a SecureVector holds.
 */
interface SecureAccess {
}
