/*
 * Lists locally stored friend requests and lets the user accept or delete them. Requests come from
 * the FriendsRequestManager store and are shown by the inner FriendListAdapter. Tapping a row's
 * button saves that request in requestEntity and calls addToFriend, which queues an accept
 * request. On status 0 it saves the returned friend, marks the stored request "Accepted", reloads
 * the list and broadcasts ADD_FRIEND_ACTION. Long-pressing a row opens a one-entry dialog that
 * deletes that request by _id and redraws the list.
 */
package com.quavatro.yihengim.activity.contacts;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivia.android.http.adapter.QuaviViaAdapter;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.FriendsRequestManager;
import com.pelvalor.android.entity.UserRequestEntity;
import com.pelvalor.android.message.type.MsgContentType;
import com.quavatro.yihengim.BroadcastAction;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.invokeitems.contacts.AcceptFriendInvokeItem;
import com.quavatro.yihengim.widget.MyDialog;
import com.quavatro.yihengim.widget.RoundImageView;

import java.util.ArrayList;

public class NewFriendsActivity extends BaseActivity {

	/**
	 * Every read and write of requests on this screen goes through this one store instance.
	 */
	private FriendsRequestManager mFriendsRequestManager = new FriendsRequestManager();
	private ListView new_friends_list;
	private FriendListAdapter adapter;
	/**
	 * Holds the request whose button was tapped last; addToFriend's success path updates this
	 * entity. It starts as an empty entity, not null.
	 */
	private UserRequestEntity requestEntity = new UserRequestEntity();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.config.setIsNewFriend(0);
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.activity_list_layout);

		initView();
		initListener();
		backListener();

		// Runs after initView, so new_friends_list exists when the adapter is set.
		renderRequest();
	}

	@Override
	protected void initView() {
		// loading is not declared in this class. It must be found here because addToFriend shows
		// it and myHandler hides it.
		loading = findViewById(R.id.loading);
		TextView title = (TextView) findViewById(R.id.title_textview);
		title.setText(getResources().getString(R.string.new_friend));
		new_friends_list = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void initListener() {
		new_friends_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				UserRequestEntity user = (UserRequestEntity) parent
						.getAdapter().getItem(position);
				// The dialog acts on the exact entity held at the pressed row.
				deleteDialog(user);
				return true;
			}
		});
	}

	public void renderRequest() {
		// Any exception while querying or building the adapter becomes the no-new-friends toast.
		// adapter then keeps its old value, which is null on first load.
		try {
			ArrayList<UserRequestEntity> requests = mFriendsRequestManager
					.queryAll();
			// A new adapter is made on each call, so a refresh after a delete replaces the whole
			// list.
			adapter = new FriendListAdapter(NewFriendsActivity.this, requests);
			new_friends_list.setAdapter(adapter);
		} catch (Exception e) {
			QYXApplication.showToast(getResources().getString(
					R.string.no_new_friends));
		}
	}

	private void addToFriend(long notice_id) {
		loading.setVisibility(View.VISIBLE);
		// The notice id is sent as its decimal string.
		AcceptFriendInvokeItem acceptItem = new AcceptFriendInvokeItem(""
				+ notice_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(acceptItem).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						// Hides the loading view before the result is read, posted through
						// myHandler so the view change runs on the handler's thread.
						myHandler.sendEmptyMessage(0);
						AcceptFriendInvokeItem.AcceptFriendResult result = ((AcceptFriendInvokeItem) item)
								.getOutput();
						// Only status 0 counts as accepted. Any other status shows the server's
						// msg when it is non-empty, else a generic failure toast.
						if (result != null && result.status == 0) {
							// The returned friend is saved only when it has a non-empty cust_id.
							if (result.friend != null
									&& (result.friend.cust_id != null && !result.friend.cust_id
											.equals(""))) {
								FriendDB.updateFriend(result.friend);
							}

							try {
								if (requestEntity != null) {
									// Changing the status away from "created" makes getView show
									// the added label instead of the button once the list is
									// reloaded from the store.
									requestEntity.request_status = "Accepted";
									mFriendsRequestManager
											.updateRequest(requestEntity);
								}
								QYXApplication.IS_CHECK_CUST_STATUS = true;
								adapter.setData(mFriendsRequestManager
										.queryAll());
								Intent intent = new Intent(
										BroadcastAction.ADD_FRIEND_ACTION);
								sendBroadcast(intent);
								QYXApplication.showToast(getResources()
										.getString(R.string.add_friend_succeed));
							} catch (ParseException e) {
							}
						} else if (result != null && !TextUtils.isEmpty(result.msg)) {
							QYXApplication.showToast(result.msg);
						} else {
							QYXApplication.showToast(getResources().getString(
									R.string.add_friend_failed));
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						// The finishing check applies only to failures; on success the list update
						// and toast run even while the screen is closing.
						if (!NewFriendsActivity.this.isFinishing()) {
							myHandler.sendEmptyMessage(0);
							QYXApplication
									.showToast(getResources().getString(
											R.string.add_friend_failed));
						}
					}

				});
	}

	private void deleteDialog(final UserRequestEntity user) {
		// A menu with a single entry, so position 0 is the only row a tap can hit.
		final String[] delete_text = { QYXApplication.getAppContext()
				.getResources().getString(R.string.delete_msg) };
		final MyDialog.Builder dlg = new MyDialog.Builder(this);
		ListView menus = new ListView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		menus.setLayoutParams(params);
		menus.setTag(delete_text);
		menus.setAdapter(new ArrayAdapter<String>(
				QYXApplication.getAppContext(),
				R.layout.custom_contenxt_menu_item, delete_text));
		dlg.setListView(menus);
		dlg.setMessage("");
		if (!TextUtils.isEmpty(user.from_cust_name)) {
			dlg.setTitle(user.from_cust_name);
		} else {
			dlg.setTitle(R.string.action_dialog_title);
		}
		dlg.create().show();
		// The listener is attached after show(). Any tap dismisses the dialog, and only position 0
		// also deletes.
		menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					// Deletion uses the local _id, not the notice_id used when accepting.
					deleteRequset(user._id);
					break;
				default:
					break;
				}
				dlg.getDialog().dismiss();
			}
		});
	}

	private void deleteRequset(int _id) {
		// On success the list is rebuilt by renderRequest; on failure the list is left as it was.
		if (mFriendsRequestManager.deleteRequest(_id)) {
			renderRequest();
		} else {
			QYXApplication.showToast(getResources().getString(
					R.string.delete_msg_failed));
		}
	}

	/**
	 * Created with the activity, so it is tied to that thread's Looper. Message 0 lets the network
	 * callbacks hide the loading view there, and the null check covers a view that was never
	 * found.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		QYXApplication.notification_sum = 0;
		NotificationManager nm = (NotificationManager) QYXApplication
				.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(2);
		// Reloads on every resume so requests stored while the screen was away show up; with no
		// adapter (the first query failed) the list stays empty.
		if (adapter != null)
			adapter.setData(mFriendsRequestManager.queryAll());
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		QYXApplication.getInstance_2().removeActivity(this);
	}

	/**
	 * Adapter over a list of requests; setData swaps the whole list and redraws. getCount and
	 * getItem need that list to be non-null.
	 */
	class FriendListAdapter extends QuaviViaAdapter {

		class ViewHolder {
			RoundImageView userIcon;
			TextView userName;
			Button addFriend;
			TextView added;
			TextView friend_school_tv;
			TextView content;
		}

		ArrayList<UserRequestEntity> _requset;

		public FriendListAdapter(Activity activity,
				ArrayList<UserRequestEntity> requset) {
			inflater = LayoutInflater.from(activity);
			_requset = requset;
			_activity = activity;
		}

		LayoutInflater inflater;
		Activity _activity;

		public void setData(ArrayList<UserRequestEntity> requset) {
			this._requset = requset;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return _requset.size();
		}

		@Override
		public UserRequestEntity getItem(int position) {
			return _requset.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id, so ids do not stay with a request when setData
			// changes the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: child views are looked up once per new row and cached in the
			// ViewHolder stored as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = this.inflater.inflate(
						R.layout.new_friends_list_item, parent, false);

				holder.userName = (TextView) convertView
						.findViewById(R.id.request_name);
				holder.userIcon = (RoundImageView) convertView
						.findViewById(R.id.request_avatar);
				holder.addFriend = (Button) convertView
						.findViewById(R.id.add_friend);
				holder.added = (TextView) convertView.findViewById(R.id.added);
				holder.content = (TextView) convertView
						.findViewById(R.id.request_content);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Kept final so the click listeners below act on this row's request. They are set
			// again on every bind, so a recycled view never keeps the previous row's request.
			final UserRequestEntity requset = _requset.get(position);

			// request type 28 is a plain add request rather than an application to accept
			if (Integer.valueOf(requset.request_type) == MsgContentType.RECOMMEND_FRIENDS) {
				holder.addFriend.setText(getResources().getString(
						R.string.add));
			} else {
				holder.addFriend.setText(getResources().getString(
						R.string.accept_friend_apply));

			}
			// Only status "created" shows the action button; any other status, such as "Accepted",
			// shows the added label. request_status must be non-null.
			if (requset.request_status.equals("created")) {

				holder.added.setVisibility(View.GONE);
				holder.addFriend.setVisibility(View.VISIBLE);

			} else {

				holder.added.setVisibility(View.VISIBLE);
				holder.addFriend.setVisibility(View.GONE);
			}
			holder.userName.setText(requset.from_cust_name);
			holder.content.setText(requset.content);
			holder.userIcon.SetUrl(APIConfiguration.getAvatarUrlNormal(requset.from_cust_id+"",1));
			holder.userIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getBaseContext(),
							UserDetailActivity.class);
					// The sender's id is passed as a string under "cust_id" to open their profile.
					intent.putExtra("cust_id", "" + requset.from_cust_id);
					NewFriendsActivity.this.startActivity(intent);
				}
			});
			holder.addFriend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The field holds only the latest tap. If two buttons are tapped before a
					// reply, the success handler updates whichever request was tapped last.
					requestEntity = requset;
					addToFriend(requset.notice_id);
				}
			});
			return convertView;
		}
	}
}
