/*
 * Turns a query value into its UTF-8 URL-encoded form, giving "" for null and the raw value if
 * encoding throws.
 */
package com.quavivia.android.http.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {
	/** UTF-8 URL encoding of a query value; null gives "". */
	public static String encodeParams(String value) {
		if (value == null) return "";
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
