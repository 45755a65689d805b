/*
 * Sets up shared configuration for an app rooted in a folder named applicationName on external
 * storage. initData creates that folder and records the screen metrics. It then installs any
 * request executor the queue lacks and fills in the crash, text-cache, file-cache and camera paths
 * only where they are empty. Finally it passes the resulting paths to the two caches, the file
 * lock and the crash handler. Paths already set in AppConfig are kept, so callers can override any
 * of them before initData.
 */
package com.quavivia.android.http;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.quavivia.android.http.cache.HttpStreamCache;
import com.quavivia.android.http.cache.HttpTextCache;
import com.quavivia.android.http.common.SystemUtil;
import com.pelvalor.android.config.AppConfig;
import com.quavivia.android.http.config.RunConfig;
import com.quavivia.android.http.exception.CrashHandler;
import com.pelvalor.android.lock.FLock;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;

import java.io.File;

public class QuaviViaHttpApplication extends Application {
	private static QuaviViaHttpApplication mQuaviViaHttpApplication;

	/**
	 * Returns an object made with new, not the Application the system creates, so initData reads
	 * everything through the context passed in.
	 */
	public static QuaviViaHttpApplication getInstance() {
		if (mQuaviViaHttpApplication == null) {
			mQuaviViaHttpApplication = new QuaviViaHttpApplication();
		}
		return mQuaviViaHttpApplication;
	}

	public void initData(String applicationName,Context context) {
		// No separator is added between the storage directory and the name: for "/sdcard/" and
		// "demo", the root is "/sdcard/demo/".
		File file = new File(SystemUtil.GetExternalStorageDir()
				+ applicationName + File.separator);
		if(!file.exists()){
			file.mkdirs();
		}
		AppConfig.getInstance().SetRootPath(
				SystemUtil.GetExternalStorageDir() + applicationName
						+ File.separator);
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Sizes are in pixels; density is the scale factor from dp to pixels.
        RunConfig.getInstance().SetScreenHeight(dm.heightPixels);
        RunConfig.getInstance().SetScreenWidth(dm.widthPixels);
        RunConfig.getInstance().SetScreenDensity(dm.density);
		
		// Each executor setter runs only when its getter returns null, so an executor installed
		// earlier is kept.
		if (HttpRequestAsyncTaskQueue.getInstance().GetHttpStreamTaskExecutor() == null) {
			HttpRequestAsyncTaskQueue.getInstance().SetTaskStreamExecutor(null);
		}
		if (HttpRequestAsyncTaskQueue.getInstance().GetHttpTextTaskExecutor() == null) {
			HttpRequestAsyncTaskQueue.getInstance().SetHttpTextTaskExecutor(null);
		}
		if (HttpRequestAsyncTaskQueue.getInstance().GetHttpUploadTaskExecutor() == null) {
			HttpRequestAsyncTaskQueue.getInstance().SetHttpUploadTaskExecutor(null);
		}

		// 设置日志目录
		if (TextUtils.isEmpty(AppConfig.getInstance().GetCrashPath())) {
			AppConfig.getInstance().SetCrashPath(
					SystemUtil.GetExternalStorageDir() + applicationName
							+ File.separator + "crash" + File.separator);
		}

		// 设置缓存目录
		if (TextUtils.isEmpty(AppConfig.getInstance().GetTextCachePath())) {
			AppConfig.getInstance().SetTextCachePath(
					SystemUtil.GetExternalStorageDir() + applicationName
							+ File.separator + "cachetext" + File.separator);
		}
		if (TextUtils.isEmpty(AppConfig.getInstance().GetFileCachePath())) {
			AppConfig.getInstance().SetFileCachePath(
					SystemUtil.GetExternalStorageDir() + applicationName
							+ File.separator + "cachefile" + File.separator);
		}
		if (TextUtils.isEmpty(AppConfig.getInstance().GetCameraCachePath())) {
			AppConfig.getInstance().SetCameraCachePath(
					SystemUtil.GetExternalStorageDir() + applicationName
							+ File.separator + "camera" + File.separator);
		}
		// This runs after the defaults, so the caches receive either the caller's path or the
		// default one.
		HttpStreamCache.getInstance().SetCachePath(
				AppConfig.getInstance().GetFileCachePath());
		HttpTextCache.getInstance().SetCachePath(
				AppConfig.getInstance().GetTextCachePath());
		// The lock file sits directly in the application root as "file.lock".
		FLock.getInstance().SetLockFile(
				SystemUtil.GetExternalStorageDir() + applicationName
						+ File.separator + "file.lock");
		CrashHandler crashHandler = CrashHandler.getInstance();
		// Passes the application context rather than the caller's context.
		crashHandler.init(context.getApplicationContext());
		crashHandler.setSavePath(AppConfig.getInstance().GetCrashPath());
	}
}
