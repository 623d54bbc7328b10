/*
 * Prints a version banner to standard error at most once, guarded by the static bannerPending
 * flag; the banner text is built through Messages.translate with the configured version when the
 * class is initialised.
 */
package com.lantelio.jintegra;

class Banner {
	final static boolean tracingEnabled = false;

	final static boolean debugEnabled = false;

	final static boolean profilingEnabled = false;

	final static boolean assertionsEnabled = false;

	final static boolean testModeEnabled = false;

	final static boolean asyncEnabled = true;

	final static boolean strictModeEnabled = true;

	final static boolean secureModeEnabled = true;

	static boolean bannerPending = true;

	final static long buildTimestamp = 891612800000L;

	final static String versionString = "" + Messages.CONFIG_VERSION + "";

	final static String bannerText = Messages.translate(Messages.CONFIG_BANNER, versionString);

	protected static void printBanner() {
		if (bannerPending) {
			System.err.println(bannerText);
			// Cleared after the first print, so later calls print nothing.
			bannerPending = false;
		}
	}

}
