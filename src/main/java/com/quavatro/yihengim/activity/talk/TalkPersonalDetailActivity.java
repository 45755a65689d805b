/*
 * Settings screen for a one-to-one chat with the user in to_id. It shows the peer's avatar and
 * name, opens the peer's detail, starts adding members from this chat, and, after a confirmation
 * dialog, deletes the chat's stored messages. to_id is read in onCreate before initView, and every
 * listener uses it.
 */
package com.quavatro.yihengim.activity.talk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.quavatro.yihengim.BroadcastAction;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.activity.contacts.UserDetailActivity;
import com.quavatro.yihengim.activity.group.AddGroupMemberActivity;
import com.quavatro.yihengim.callback.IOnBottomDialogListener;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.widget.DialogUtility;
import com.quavatro.yihengim.widget.RoundImageView;

/**
 * Settings of a one-to-one chat ("to_id", "name"): the peer's detail, a group chat started with
 * the peer, and clearing the chat's history.
 */
public class TalkPersonalDetailActivity extends BaseActivity {

	private String to_id;
	private TalkMsgManager msgManager = new TalkMsgManager();
	private TopListMsgManager topListMsgManager = new TopListMsgManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_personal_detail);
		QYXApplication.getInstance_2().addActivity(this);
		// to_id must be a numeric string, since clearMsg parses it with Long.valueOf, which throws
		// NumberFormatException on anything else, null included.
		to_id = getIntent().getStringExtra("to_id");
		initView();
		initListener();
		backListener();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.chat_detail);
		((RoundImageView) findViewById(R.id.talk_personal_avatar)).SetUrl(APIConfiguration.getAvatarUrlNormal(to_id, 1));
		((TextView) findViewById(R.id.talk_personal_name)).setText(getIntent().getStringExtra("name"));
	}

	@Override
	protected void initListener() {
		findViewById(R.id.talk_personal_user_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TalkPersonalDetailActivity.this, UserDetailActivity.class);
				intent.putExtra("cust_id", to_id);
				startActivity(intent);
			}
		});
		findViewById(R.id.talk_personal_start_group_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TalkPersonalDetailActivity.this, AddGroupMemberActivity.class);
				// The member picker receives the peer under the key talkId, not to_id.
				intent.putExtra("talkId", to_id);
				startActivity(intent);
			}
		});
		findViewById(R.id.talk_detail_clear_msg_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clearMsg runs only from the dialog's confirm callback, and the toast shows after
				// the deletion returns.
				DialogUtility.showDialog(TalkPersonalDetailActivity.this, R.string.delete_messages_log_in_talk, R.string.yes, R.string.no, true, new IOnBottomDialogListener() {
					@Override
					public void onClicked() {
						clearMsg();
						QYXApplication.showToast(getResources().getString(R.string.delete_completed));
					}
				});
			}
		});
	}

	/** Deletes the messages with the peer and the chat's row of the chat list; open screens reload. */
	private void clearMsg() {
		// Deletes the single-chat messages between the logged-in user, taken from
		// QYXApplication.getCustId(), and the peer; both ids are parsed to long.
		msgManager.deleteSingleChatMsg(Long.valueOf(QYXApplication.getCustId()), Long.valueOf(to_id));
		topListMsgManager.deleteByMsg(Long.valueOf(to_id), 1);
		// Both broadcasts go out only after both deletions, so any receiver that reads the store
		// finds them done.
		sendBroadcast(new Intent(BroadcastAction.CLEAR_TALK_MSG_ACTION));
		sendBroadcast(new Intent(BroadcastAction.CLEAR_MSG_ACTION));
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance_2().removeActivity(this);
		super.onDestroy();
	}
}
