/*
 * Shows a picture fetched by URL through HttpStreamCache.LoadBitmap, and falls back to the
 * drawable captured at construction until it arrives. SetUrl first resets the view to that
 * default, then starts the load. The callback compares the loaded URL with mUrl, which is the
 * state shared between the two, so a result that arrives late for a URL no longer wanted is
 * dropped.
 */
package com.alvotor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quavivia.android.http.cache.HttpStreamCache;

/**
 * Image view that shows a picture by URL (http, file:// or a bare file path) through the HTTP
 * library's stream cache. Until the picture is loaded it shows the default drawable given in XML
 * and mIsDefault is true; rows are recycled, so only the URL still wanted is applied.
 */
public class MaskImageView extends ImageView {
	protected String mUrl;
	protected Bitmap mBitmap;
	protected boolean mIsDefault = true;
	private Drawable mDefaultDrawable;

	public MaskImageView(Context context) {
		super(context);
	}

	public MaskImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Read after super has applied the XML attributes, so this holds the drawable set there;
		// SetUrl restores it on every call.
		mDefaultDrawable = getDrawable();
	}

	public MaskImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDefaultDrawable = getDrawable();
	}

	public void SetUrl(String url) {
		SetUrl(url, false);
	}

	/** force: download again even when a cached copy exists. */
	public void SetUrl(String url, boolean force) {
		// mUrl must be set before the load starts, because the callback compares against it.
		mUrl = url;
		mBitmap = null;
		mIsDefault = true;
		setImageDrawable(mDefaultDrawable);
		// A null or empty URL leaves the default showing with mIsDefault true, and no load is
		// started.
		if (url == null || url.length() == 0) return;
		HttpStreamCache.getInstance().LoadBitmap(url, force, new HttpStreamCache.OnBitmapLoadListener() {
			public void OnBitmapLoaded(String loaded, Bitmap bitmap) {
				// Example: SetUrl("a"), then SetUrl("b"), then "a" finishes; loaded "a" differs
				// from mUrl "b", so nothing changes. A null bitmap (failed load) also keeps the
				// default.
				if (bitmap == null || loaded == null || !loaded.equals(mUrl)) return;
				mBitmap = bitmap;
				mIsDefault = false;
				setImageBitmap(bitmap);
			}
		});
	}
}
