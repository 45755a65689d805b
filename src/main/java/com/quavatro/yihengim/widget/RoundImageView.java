/*
 * Adds nothing to RoundedImageView. The three constructors only pass their arguments to the
 * matching super constructors, so the view can be made in code or from XML.
 */
package com.quavatro.yihengim.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alvotor.ui.RoundedImageView;

/** The app's round avatar: a RoundedImageView loading its picture by URL. */
public class RoundImageView extends RoundedImageView {

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
