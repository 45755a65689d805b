package com.quavatro.yihengim.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.entity.FriendEntity;
import com.quavatro.yihengim.BroadcastAction;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.contacts.ContactsHandle;
import com.quavatro.yihengim.callback.FragmentCallBack;
import com.quavatro.yihengim.callback.OnGetAllClassmate;
import com.quavatro.yihengim.fragment.ContactsFragment;
import com.quavatro.yihengim.fragment.MyFragment;
import com.quavatro.yihengim.fragment.OfficeFragment;
import com.quavatro.yihengim.fragment.TalkFragment;
import com.quavatro.yihengim.invokeitems.friends.GetFriends;

/**
 * The main screen: tabs for the conversation list, contacts, office and me, with the unread-chat
 * and new-friend badges. A tab's fragment is added on its first selection and hidden, not
 * removed, when another tab shows.
 */
public class TabMenuActivity extends BaseActivity implements FragmentCallBack {
	private final Fragment[] fragments = new Fragment[4];
	private TextView[] tabs;
	private int current = -1;
	private TextView unread_msg_count;
	private TextView new_friends_count;
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the log-in and registration screens that led here close
		QYXApplication.getInstance_2().exit();
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.activity_tab_menu);
		initView();
		initListener();
		showTab(0);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastAction.MSG_ACTION);
		filter.addAction(BroadcastAction.TAKEING_MSG_TOP_MSG);
		filter.addAction(BroadcastAction.CLEAR_MSG_ACTION);
		filter.addAction(BroadcastAction.CLEAR_TALK_MSG_ACTION);
		filter.addAction(BroadcastAction.ACTION_CONN_STAUTS);
		filter.addAction(BroadcastAction.ACTION_FRIENDS_REQUEST);
		receiver = new TabReceiver();
		registerReceiver(receiver, filter);
		getFriends();
	}

	/** The user's friends as the server holds them, also on a device that has none stored yet. */
	private void getFriends() {
		ContactsHandle.getAllFriends(new OnGetAllClassmate() {
			@Override
			public void onSucceeful(GetFriends.getAllFriendResult result) {
				if (result.status == 0 && result.friends != null) {
					for (FriendEntity friend : result.friends) {
						FriendDB.updateFriend(friend);
					}
					sendBroadcast(new Intent(BroadcastAction.ACTION_REFRESH_FRIEND));
				}
			}

			@Override
			public void onFail() {
			}
		});
	}

	@Override
	protected void initView() {
		tabs = new TextView[] { (TextView) findViewById(R.id.tab_talk), (TextView) findViewById(R.id.tab_contacts),
				(TextView) findViewById(R.id.tab_office), (TextView) findViewById(R.id.tab_me) };
		unread_msg_count = (TextView) findViewById(R.id.unread_msg_count);
		new_friends_count = (TextView) findViewById(R.id.new_friends_count);
	}

	@Override
	protected void initListener() {
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}
	}

	private void showTab(int index) {
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			ft.hide(fragments[current]);
		}
		if (fragments[index] == null) {
			fragments[index] = index == 0 ? new TalkFragment() : index == 1 ? new ContactsFragment()
					: index == 2 ? new OfficeFragment() : new MyFragment();
			ft.add(R.id.tab_content, fragments[index]);
		} else {
			ft.show(fragments[index]);
		}
		ft.commit();
		current = index;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.the_main_color_normal : R.color.the_color_gray));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the user is looking at the app: the notifications' running count starts again
		QYXApplication.notification_sum = 0;
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(0);
		manager.cancel(1);
		manager.cancel(3);
	}

	/** "gone" (from ContactsFragment) hides the new-friend badge; any other chat_id sets the unread-chat badge. */
	@Override
	public void updateMsgCount(String chat_id, int msgCount) {
		if ("gone".equals(chat_id)) {
			new_friends_count.setVisibility(View.GONE);
		} else {
			showBadge(unread_msg_count, msgCount);
		}
	}

	private static void showBadge(TextView badge, int count) {
		badge.setText(count > 99 ? "99+" : String.valueOf(count));
		badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	private class TabReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			TalkFragment talk = (TalkFragment) fragments[0];
			// while the conversation list shows, its rows' total is the badge: the else branch rereads them
			if (action.equals(BroadcastAction.MSG_ACTION) && current != 0) {
				showBadge(unread_msg_count, intent.getIntExtra("count", 0));
			} else if (action.equals(BroadcastAction.ACTION_CONN_STAUTS)) {
				talk.setConnStatus(intent.getIntExtra("status_code", 0));
			} else if (action.equals(BroadcastAction.ACTION_FRIENDS_REQUEST)) {
				int count = intent.getIntExtra("count", 0);
				QYXApplication.config.setIsNewFriend(count);
				QYXApplication.IS_SHOW_NEW_FRIENDS = true;
				showBadge(new_friends_count, count);
				// the contacts tab shows the count it is sent, so a notice that leaves none waiting sends none
				if (count > 0) {
					Intent show = new Intent(BroadcastAction.SHOW_NEW_FRIENDS_ACTION);
					show.putExtra("count", String.valueOf(count));
					sendBroadcast(show);
				}
			} else if (talk.isResumed()) {
				talk.refresh();
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		QYXApplication.getInstance_2().removeActivity(this);
		super.onDestroy();
	}
}
