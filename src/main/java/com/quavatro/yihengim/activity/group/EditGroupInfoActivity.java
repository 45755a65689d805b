/*
 * Edits one text field of a group, chosen by the type extra, saves it through the group handler
 * and then returns the new text. The field is pre-filled with oldStr only after initView has
 * looked up the EditText; doing it earlier would hit a null view.
 */
package com.quavatro.yihengim.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;

/**
 * 修改群名称、群介绍或我在本群的昵称. Extras: chat_id, type (1 name, 2 my nickname in the group,
 * 3 introduce), oldStr. On success RESULT_OK with the new text under "result".
 */
public class EditGroupInfoActivity extends BaseActivity {
	/**
	 * The array is indexed by type - 1, so its order must follow the type codes 1, 2 and 3.
	 */
	private static final int[] TITLES = { R.string.group_name, R.string.my_name_in_group, R.string.group_intro };
	private EditText edit_info_et;
	private String chat_id;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.activity_edit_group_info_layout);
		chat_id = getIntent().getStringExtra("chat_id");
		// A missing type falls back to 1, the group name. Any value outside 1..3 makes the title
		// lookup in initView throw.
		type = getIntent().getIntExtra("type", 1);
		initView();
		edit_info_et.setText(getIntent().getStringExtra("oldStr"));
		initListener();
		backListener();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(TITLES[type - 1]);
		((TextView) findViewById(R.id.title_right_tv)).setText(R.string.save);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		edit_info_et = (EditText) findViewById(R.id.edit_info_et);
		loading = findViewById(R.id.loading);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is sent exactly as typed, empty string included. It is final so that
				// the callback can return it.
				final String text = edit_info_et.getText().toString();
				loading.setVisibility(View.VISIBLE);
				new GroupMangerHandler().updateGroupInfo(chat_id, text, type, new GroupMangerHandler.IGroupResultListener() {
					@Override
					public void onGroupResult(int status, String msg) {
						loading.setVisibility(View.GONE);
						// Only status 0 closes the screen. Otherwise the server's message is
						// toasted and the edit stays on screen for another try.
						if (status == 0) {
							setResult(RESULT_OK, new Intent().putExtra("result", text));
							finish();
						} else {
							QYXApplication.showToast(msg);
						}
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance_2().removeActivity(this);
		super.onDestroy();
	}
}
