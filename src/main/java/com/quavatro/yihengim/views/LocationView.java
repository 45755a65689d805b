/*
 * A TextView whose only addition is setAddress, which puts the address text into the view. It has
 * only the (Context, AttributeSet) constructor, which is the one used when inflating from XML.
 */
package com.quavatro.yihengim.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A location message's bubble: shows the place's address; the map look comes from its layout.
 */
public class LocationView extends TextView {

	public LocationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAddress(String address) {
		setText(address);
	}
}
