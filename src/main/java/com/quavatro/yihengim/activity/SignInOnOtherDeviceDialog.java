package com.quavatro.yihengim.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.login.LoginActivity;

/**
 * Shown when the user was signed in on another device, or with type 401 when the log-in expired.
 * OK closes every screen and opens the log-in screen.
 */
public class SignInOnOtherDeviceDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in_other_device);
		setFinishOnTouchOutside(false);
		((TextView) findViewById(R.id.sign_in_msg)).setText(getIntent().getIntExtra("type", 0) == 401
				? R.string.login_expired : R.string.signed_in_elsewhere);
		findViewById(R.id.sign_in_ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QYXApplication.getInstance_2().exit();
				Intent intent = new Intent(SignInOnOtherDeviceDialog.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
	}
}
