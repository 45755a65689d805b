/*
 * Callback pair a WheelView calls when scrolling starts and when it finishes.
 */
package com.pelvalor.android.weight.datepicker.wheelview;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
