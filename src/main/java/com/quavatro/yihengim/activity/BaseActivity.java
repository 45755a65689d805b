package com.quavatro.yihengim.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.quavatro.yihengim.R;

/**
 * Base of the app's screens. Subclasses set their layout, then call initView, initListener and,
 * where the layout has the title bar's back button, backListener.
 */
public abstract class BaseActivity extends FragmentActivity {

	/** The screen's loading indicator, for subclasses that look it up into this field. */
	protected View loading;

	protected abstract void initView();

	protected abstract void initListener();

	/**
	 * The title bar's back_layout goes back like the Back key. A layout without it is left as is.
	 */
	protected void backListener() {
		View back = findViewById(R.id.back_layout);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}
}
