/*
 * Screen titled for choosing a department, built on the shared list layout, whose back control
 * closes it. It adds itself to the application's activity list on create and removes itself on
 * destroy.
 */
package com.quavatro.yihengim.activity.company;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;

public class ChooseDepartmentActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.activity_list_layout);

		// Views are looked up only after setContentView has inflated the list layout.
		initView();
		initListener();
	}

	private void initView() {
		((TextView)findViewById(R.id.title_textview)).setText(R.string.choose_department);//选择部门
	}

	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		QYXApplication.getInstance_2().removeActivity(this);
		super.onDestroy();
	}
}
