/*
 * Both directions go through BigInteger, so no value is ever cut to 64 signed bits. get_sign64
 * reads its digest bytes as unsigned, giving values from 0 to 2^64−1, and getNoSignKey adds 2^64
 * to negatives to reach the same range.
 */
package com.pelvalor.android.activity;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Message numbers: get_sign64 makes an unsigned 64-bit number (decimal) from a text; the wire
 * carries it as a signed long, and getNoSignKey maps such a long back to the unsigned decimal.
 */
public class QuaviViaKeyUtilis {
	/**
	 * 2^64; for example, -1 plus this gives 18446744073709551615.
	 */
	private static final BigInteger TWO_64 = BigInteger.ONE.shiftLeft(64);

	/** First 8 bytes of the MD5 of s, as an unsigned decimal. */
	public static String get_sign64(String s) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			byte[] first = new byte[8];
			System.arraycopy(md5, 0, first, 0, 8);
			// Signum 1 makes a set high bit count as magnitude instead of sign, so the result is
			// never negative.
			return new BigInteger(1, first).toString();
		} catch (Exception e) {
			// A null s throws at getBytes and also ends up here, wrapped as IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	/** A negative long (as text) becomes its unsigned value; other text is returned unchanged. */
	public static String getNoSignKey(String key) {
		if (key == null) {
			return null;
		}
		try {
			BigInteger value = new BigInteger(key);
			if (value.signum() < 0) {
				return value.add(TWO_64).toString();
			}
			// Non-negative input is normalised by the round trip: "+007" becomes "7".
			return value.toString();
		} catch (NumberFormatException e) {
			// Text that is not an integer passes through as given.
			return key;
		}
	}
}
