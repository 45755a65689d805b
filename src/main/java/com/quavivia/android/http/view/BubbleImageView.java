/*
 * Draws a chat picture clipped to a speech-bubble shape and fills it from an image cache by URL.
 * SetRecyclableUrl shows a cached bitmap at once, or asks the cache to load it and applies the
 * result only if the view still wants that URL. onDraw rebuilds the clip path on every draw from
 * the current size and mTailRight, so subclasses pick the tail side just by setting that flag.
 */
package com.quavivia.android.http.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quavivia.android.http.cache.HttpStreamCache;

/** An image in a chat bubble whose tail points left (received); loads its picture by URL. */
public class BubbleImageView extends ImageView {
	/**
	 * Read on every draw; subclasses set it in their constructor before any draw happens.
	 */
	protected boolean mTailRight = false;
	/**
	 * The URL most recently asked for; a late load for any other URL is ignored.
	 */
	private String mUrl;
	/**
	 * One path reused across draws; it is reset before it is rebuilt.
	 */
	private final Path mPath = new Path();

	public BubbleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** url: http(s) or file:// ; the image shown last may be dropped for the new one. */
	public void SetRecyclableUrl(String url, boolean recyclable) {
		mUrl = url;
		Bitmap cached = HttpStreamCache.getInstance().GetBitmap(url);
		// Runs even when the cache has nothing, so a recycled row shows no picture instead of the
		// previous row's until the load finishes.
		setImageBitmap(cached);
		if (cached != null) return;
		HttpStreamCache.getInstance().LoadBitmap(url, false, new HttpStreamCache.OnBitmapLoadListener() {
			public void OnBitmapLoaded(String loaded, Bitmap bitmap) {
				// rows are recycled: only the URL still wanted is shown
				if (loaded != null && loaded.equals(mUrl)) setImageBitmap(bitmap);
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The tail is 10 dp wide and the corner radius matches it; at density 2 that is 20 px for
		// both.
		float w = getWidth(), h = getHeight(), tail = 10 * getResources().getDisplayMetrics().density;
		float r = tail;
		mPath.reset();
		if (mTailRight) {
			mPath.addRoundRect(new RectF(0, 0, w - tail, h), r, r, Path.Direction.CW);
			mPath.moveTo(w - tail, tail);
			mPath.lineTo(w, tail * 1.5f);
			mPath.lineTo(w - tail, tail * 2);
		} else {
			// Tail on the left: the body starts tail pixels in, and the triangle runs from (tail,
			// tail) out to (0, 1.5·tail) and back to (tail, 2·tail); at 20 px that is (20,20),
			// (0,30), (20,40).
			mPath.addRoundRect(new RectF(tail, 0, w, h), r, r, Path.Direction.CW);
			mPath.moveTo(tail, tail);
			mPath.lineTo(0, tail * 1.5f);
			mPath.lineTo(tail, tail * 2);
		}
		mPath.close();
		canvas.save();
		canvas.clipPath(mPath);
		// Drawing the image inside the clip cuts it to the rounded body plus the tail.
		super.onDraw(canvas);
		// Restoring drops the clip, so whatever View.draw paints after onDraw is not clipped.
		canvas.restore();
	}
}
