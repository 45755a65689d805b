/*
 * Holds the emoji text list, the matching resource ids, a resource name prefix and a static
 * Context. initData fills them, and Emoji reads them through getInstance and getAppContext. Until
 * initData runs, the arrays are null and getAppContext returns null.
 */
package com.pelvalor.android.weight;

import android.app.Application;
import android.content.Context;

public class QuaviViaWeightApplication extends Application  {
	
	private static QuaviViaWeightApplication mApplication = null;
	
	public String[] _texts = null;
	
	public int[] _resourceId = null;
	
	public String _resourceName = "mood";
	
	protected static Context appContext;

	public static QuaviViaWeightApplication getInstance() {
		if (mApplication == null) {
			mApplication = new QuaviViaWeightApplication();
			return mApplication;
		} else {
			return mApplication;
		}
	}
	
	public static Context getAppContext() {
		return appContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public void initData(Context _appContext , String[] texts , int[] resourceId , String resourceName) {
		_texts = texts;
		_resourceId = resourceId;
		_resourceName = resourceName;
		appContext = _appContext;
	}

}
