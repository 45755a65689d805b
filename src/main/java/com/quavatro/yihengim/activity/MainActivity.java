package com.quavatro.yihengim.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.activity.login.LoginActivity;

/**
 * The launcher and the notifications' target: a stored log-in starts the push connection and opens
 * the tabs with the notification's extras, else the log-in screen.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent;
		if (!TextUtils.isEmpty(QYXApplication.getCustId()) && !TextUtils.isEmpty(QYXApplication.getAccessToken())
				&& !QYXApplication.getIsLogoutConfig()) {
			PushServiceConn.getInstance(this).startConn();
			intent = new Intent(this, TabMenuActivity.class);
			if (getIntent().getExtras() != null) {
				intent.putExtras(getIntent().getExtras());
			}
		} else {
			intent = new Intent(this, LoginActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
