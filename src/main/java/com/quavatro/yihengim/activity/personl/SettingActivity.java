/*
 * Shows three check boxes loaded from the shared QYXApplication.config, writes each toggle
 * straight back to it as 1 or 0, and logs the user out. onCreate registers the screen, inflates
 * the layout, and must call initView before initListener, because initView finds the boxes that
 * initListener uses. Log-out stops the chat service, calls the application's exit(), and opens
 * LoginActivity in a fresh task.
 */
package com.quavatro.yihengim.activity.personl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.activity.PushServiceConn;
import com.quavatro.yihengim.activity.login.LoginActivity;

/** The new-message switches (notice, sound, vibrate) and log-out. */
public class SettingActivity extends BaseActivity {
	private CheckBox notice_cb;
	private CheckBox sound_cb;
	private CheckBox vibrate_cb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, so the application's list of open activities
		// holds this screen only while it lives.
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.activity_setting_layout);
		initView();
		initListener();
		backListener();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.setting);
		notice_cb = (CheckBox) findViewById(R.id.msg_notice_cb);
		sound_cb = (CheckBox) findViewById(R.id.msg_sound_cb);
		vibrate_cb = (CheckBox) findViewById(R.id.msg_vibrate_cb);
		// The config values are ints and only exactly 1 ticks a box, so any other stored value,
		// such as 0 or 2, shows unchecked.
		notice_cb.setChecked(QYXApplication.config.getMsgNotice() == 1);
		sound_cb.setChecked(QYXApplication.config.getMsgVoice() == 1);
		vibrate_cb.setChecked(QYXApplication.config.getMsgShake() == 1);
	}

	@Override
	protected void initListener() {
		// One listener serves all three boxes and picks the setting by comparing the box itself;
		// any button that is neither notice_cb nor sound_cb falls to the vibrate setting.
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				int value = isChecked ? 1 : 0;
				if (button == notice_cb) {
					QYXApplication.config.setMsgNotic(value);
				} else if (button == sound_cb) {
					QYXApplication.config.setMsgVoice(value);
				} else {
					QYXApplication.config.setMsgShake(value);
				}
			}
		};
		// The listeners are attached only after initView has called setChecked, so loading the
		// stored state does not write it straight back to config.
		notice_cb.setOnCheckedChangeListener(listener);
		sound_cb.setOnCheckedChangeListener(listener);
		vibrate_cb.setOnCheckedChangeListener(listener);
		findViewById(R.id.logout_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PushServiceConn.getInstance(SettingActivity.this).stopChatService();
				QYXApplication.getInstance_2().exit();
				Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
				// NEW_TASK with CLEAR_TASK starts the login screen in a new task with the old back
				// stack cleared, so Back cannot return to the logged-in screens.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Pairs with the addActivity call in onCreate.
		QYXApplication.getInstance_2().removeActivity(this);
		super.onDestroy();
	}
}
