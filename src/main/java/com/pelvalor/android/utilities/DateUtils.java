/*
 * Reads the system clock in milliseconds, or in whole seconds with the fraction dropped.
 */
package com.pelvalor.android.utilities;

public class DateUtils {
	public static long getCurrentMills() {
		return System.currentTimeMillis();
	}

	/** Unix time in seconds. */
	public static long getCurrentSeconds() {
		return System.currentTimeMillis() / 1000;
	}
}
