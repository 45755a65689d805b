package com.quavivia.android.http.common;

import com.pelvalor.android.activity.QuaviViaApplication;

public class SystemUtil {
	/** External storage root with a trailing separator, "" when not mounted. */
	public static String GetExternalStorageDir() {
		return QuaviViaApplication.GetExternalStorageDir();
	}
}
