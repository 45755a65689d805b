package com.pelvalor.android.weight.datepicker.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel that OnWheelScrollListener reports on. No screen shows a wheel yet, so it holds no
 * wheel logic.
 */
public class WheelView extends View {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
