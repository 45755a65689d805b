/*
 * A vertical or horizontal LinearLayout that passes every size change to one optional listener,
 * after its own handling.
 */
package com.quavivia.android.http.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A LinearLayout that reports its size changes (e.g. the soft keyboard opening). */
public class ResizeLayout extends LinearLayout {
	private OnResizeListener mListener;

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		// Only one listener is kept; a later call replaces it, and null stops the reports.
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The old size is 0×0 on the first layout.
		if (mListener != null) mListener.OnResize(w, h, oldw, oldh);
	}
}
