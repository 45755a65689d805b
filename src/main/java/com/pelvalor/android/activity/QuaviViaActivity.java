/*
 * Base activity that keeps bitmaps registered under string keys and recycles them all when it is
 * destroyed. It can also report whether it was brought to the front, and can switch the app locale
 * by restarting a given root activity.
 */
package com.pelvalor.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.pelvalor.android.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class QuaviViaActivity extends Activity {

	/**
	 * Bitmaps owned by this activity, by key. Putting a second bitmap under an existing key drops
	 * the old one from the map without recycling it.
	 */
	public HashMap<String, Bitmap> mBitmapMap = new HashMap<String, Bitmap>();
	
	public boolean IsActivityBroughtToFront() {
		return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
	}

	public void ChangeLanguage(String language, Class<?> rootCls) {
		Configuration config = getResources().getConfiguration();
		DisplayMetrics dm = getResources().getDisplayMetrics();

		// Sets the locale on the shared resource configuration. Screens only show the new language
		// after they reload, hence the restart that follows.
		config.locale = new Locale(language);
		getResources().updateConfiguration(config, dm);
		Intent intent = new Intent(this, rootCls);
		// CLEAR_TOP finishes the activities above an existing rootCls instance, so the stack
		// rebuilds from the root with the new locale.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		RecycleBitmapMap();
		// Swaps in an empty layout after recycling, so no view is left drawing a recycled bitmap
		// before super.onDestroy runs.
		setContentView(R.layout.layout_view_null);
		super.onDestroy();
	}

	public void AddBitmapMap(String key, Bitmap bitmap) {
		mBitmapMap.put(key, bitmap);
	}

	public void RecycleBitmapMap() {
		Iterator<Map.Entry<String, Bitmap>> iter = mBitmapMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Bitmap> entry = iter.next();
			Bitmap bitmap = entry.getValue();
			// Skips null and already-recycled bitmaps, so calling this twice, or on a shared
			// bitmap, does not recycle the same bitmap again.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		mBitmapMap.clear();
	}
}
