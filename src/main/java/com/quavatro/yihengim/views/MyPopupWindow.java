/*
 * Builds the menu's content in code: a vertical LinearLayout with one horizontal row per
 * PopupEntity, each with the entity's icon and string resource. Each row's click listener closes
 * the popup and passes the entity's type to itemClick. show() opens the popup below the anchor
 * view.
 */
package com.quavatro.yihengim.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavatro.yihengim.R;
import com.quavatro.yihengim.callback.IPopupWindowListener;
import com.quavatro.yihengim.entities.PopupEntity;

import java.util.ArrayList;

/**
 * The "more" menu under a title-bar button: one row per entity, icon and text. A tap closes the
 * menu and hands the row entity's type to the listener; a touch outside closes it.
 */
public class MyPopupWindow extends PopupWindow {

	public MyPopupWindow(Context context, ArrayList<PopupEntity> entities,
			final IPopupWindowListener listener) {
		super(context);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(context.getResources().getColor(R.color.popup_bg));
		// Converts 12 dp to pixels. At density 2.0 this is 24 px, so each row gets 24 px of
		// padding on three sides and 48 px on the right.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		for (final PopupEntity entity : entities) {
			LinearLayout row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad * 2, pad);
			ImageView icon = new ImageView(context);
			icon.setImageResource(entity.resourcesIvId);
			row.addView(icon);
			TextView text = new TextView(context);
			text.setText(entity.resourcesTvId);
			text.setTextColor(context.getResources().getColor(R.color.white));
			text.setPadding(pad, 0, 0, 0);
			row.addView(text);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is dismissed before the listener runs, so the listener finds the
					// menu already closed.
					dismiss();
					listener.itemClick(entity.type);
				}
			});
			content.addView(row);
		}
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A non-null background lets the focusable, outside-touchable popup close on a touch
		// outside it. It is transparent, so the content's popup_bg colour is what shows.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}
}
