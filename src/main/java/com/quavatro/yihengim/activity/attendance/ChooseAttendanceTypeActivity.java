/*
 * Statistics menu screen that reads entid from its intent and, when the sign-in row is tapped,
 * opens AttendanceListActivity with that same entid in a bundle.
 */
package com.quavatro.yihengim.activity.attendance;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvalor.android.utilities.Utils;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;

public class ChooseAttendanceTypeActivity extends BaseActivity{
	
	private int entid;//组织id
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.activity_choose_attendace_type_layout);
		// Is -1 when the launching intent carries no entid, and it is forwarded as it is.
		entid = this.getIntent().getIntExtra("entid", -1);
		initView();
		backListener();
		initListener();
	}
	
	@Override
	protected void initView() {
		//标题
		((TextView)findViewById(R.id.title_textview)).setText(R.string.statistics);
	}

	@Override
	protected void initListener() {
		// 签到
		findViewById(R.id.sign_inand_out_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The key must match the "entid" key that AttendanceListActivity reads with
				// getIntExtra.
				bundle.putInt("entid", entid);
				Utils.startActivity(ChooseAttendanceTypeActivity.this,AttendanceListActivity.class, bundle);
			}
		});
	}
}
