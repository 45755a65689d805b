package com.pelvalor.android.file;

import android.util.Log;

import com.pelvalor.android.activity.QuaviViaApplication;

/**
 * Writes error-level log lines under one fixed tag, only while the application's debug flag is
 * set.
 */
public class Logger {
	private static final String TAG = "QuaviVia";

	/** Logs when QuaviViaApplication.isDebug; null is logged as "null". */
	public static void e(String msg) {
		if (QuaviViaApplication.isDebug) {
			Log.e(TAG, String.valueOf(msg));
		}
	}
}
