package com.pelvalor.android.weight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning "sending / loading" indicator of chat rows and the message list.
 */
public class CircularProgressView extends ProgressBar {

	public CircularProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
