/*
 * Builds the client's request URLs for the server API, file downloads and avatars by joining a
 * base URL with fixed paths and query parameters. The base URLs come from JVM system properties
 * with built-in fallbacks, so setting a property before a call changes every URL built afterwards.
 * The session token and customer id are read from the application on each call, so the strings
 * reflect whoever is logged in at that moment.
 */
package com.quavatro.yihengim.configuration;

import com.quavatro.yihengim.QYXApplication;

import java.text.MessageFormat;

public class APIConfiguration {

	public static String getApiRootUrl() {
		// The token and customer id are appended straight after the base URL, and the trailing
		// ampersand lets a caller add more key=value pairs directly.
		return getBaseUrl()
				+ "_token=" + QYXApplication.getAccessToken()
				+ "&_custid=" + QYXApplication.getCustId()+"&";
	}

	public static String getCustIdAndToken() {
		return "_token=" + QYXApplication.getAccessToken()
				+ "&_custid=" + QYXApplication.getCustId();
	}
	public static String getBaseUrl() {
			return System.getProperty("api.base.url", "http://api.vendor.example/");
	}
	public static String getOaBaseUrl()
	{
		return System.getProperty("oa.base.url", "http://h.vendor.example/oa/");
	}

	public static String getFileDownloadPath(String file_id, String file_hash) {
		// MessageFormat puts file_id in place of {0} and file_hash in place of {1} in the template
		// from the no-argument overload.
		return MessageFormat.format(getFileDownloadPath(), file_id, file_hash);
	}

	public static String getFileDownloadPath() {
		return getBaseUrl()
				+ "Communal/Communal/getFile?fileid={0}&filehash={1}";
	}

	public static String getFileDownloadBySize(String file_id, String file_hash,
			int w, int h) {
		// w and h are joined into the pattern before formatting, so only the two numbered
		// placeholders are substituted.
		return MessageFormat.format(getBaseUrl()
				+ "Communal/Communal/getFile?fileid={0}&filehash={1}&w=" + w
				+ "&h=" + h, file_id, file_hash);
	}

	public static String getFileSmallDownloadPath(String file_id,
			String file_hash) {
		return MessageFormat.format(getBaseUrl()
				+ "Communal/Communal/getFile?fileid={0}&filehash={1}"
				+ "&w=128&h=128", file_id, file_hash);
	}

	public static String getAvatarUrlNormal(String cust_id, int type) {
		return getBaseUrl() + "Communal/Communal/avatar?id=" + cust_id
				+ "&w=128&h=128&type=" + type;
	}

	public static String getAvatarUrlBig(String cust_id, int type) {
		return getBaseUrl() + "Communal/Communal/avatar?id=" + cust_id
				+ "&type=" + type;
	}

	public static String getAvatarUrlBySize(String cust_id, int type, int width,
			int height) {
		return getBaseUrl() + "Communal/Communal/avatar?id=" + cust_id + "&w="
				+ width + "&h=" + height + "&type=" + type;
	}

	public static String GetPrivacyPolicyUrl() {
		return "http://api1.partner.example/contract.php";
	}

	public static String getGaodeMapDowloadPath() {
		return "http://mobile.amap.com/";
	}
	public static String getGoogleMapDowloadPath() {
		return "http://app.cnmo.com/android/18352/";
	}
}
