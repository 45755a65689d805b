/*
 * Same bubble image with the tail on the right, chosen by setting the parent's flag in the
 * constructor.
 */
package com.quavivia.android.http.view;

import android.content.Context;
import android.util.AttributeSet;

/** The bubble image of a sent message: tail on the right. */
public class BubbleRightImageView extends BubbleImageView {
	public BubbleRightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTailRight = true;
	}
}
