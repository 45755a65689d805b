/*
 * Lets the user pick friends, either to add to an existing group when a "group_id" extra is
 * present or to start a chat when it is absent. Friends are loaded off the main thread and marked
 * status 3 when they are already in the group or are the current talk partner. They are then
 * listed through ChooseGroupMemberAdapter, and taps toggle them between 1 (unchecked) and 2
 * (checked). Each checked friend is mirrored into selectedMembers and an avatar strip kept in the
 * same order. Confirm opens a one-to-one chat, creates a group or adds members, passing any
 * forwarded message along.
 */
package com.quavatro.yihengim.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.utilities.Utils;
import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;
import com.pelvalor.android.weight.view.MyListView;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.activity.talk.MessageListActivity;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.configuration.QYXIMConfiguration;
import com.quavatro.yihengim.entities.SelectedFriendEntity;

import java.util.ArrayList;

/**
 * 选择群好友
 */
public class AddGroupMemberActivity extends BaseActivity {

	private GroupMangerHandler mGroupMangerHandler = new GroupMangerHandler();
	private TextView rightTextView;
	private LinearLayout selectedUserLayout;
	private HorizontalScrollView mHorizontalScrollView;
	private GroupMemberManager mGroupMemberManager = new GroupMemberManager();
	private MyListView pinnedListView;
	private EditText search_et;
	private TextView choose_group_tv;
	private View loading;

	private ChooseGroupMemberAdapter chooseGroupMemberAdapter = null;
	/**
	 * Friends in the order they were checked; entry i matches child i of selectedUserLayout, which
	 * removeSelectedFriend depends on.
	 */
	private ArrayList<SelectedFriendEntity> selectedMembers = new ArrayList<SelectedFriendEntity>();
	/**
	 * Every loaded friend, filled only on the main thread; filtered search lists hold these same
	 * objects, so a status change is seen through both.
	 */
	private ArrayList<SelectedFriendEntity> selectedFriendEntities = new ArrayList<SelectedFriendEntity>();
	private String group_id;
	private boolean isCreateGroup = false;
	/**
	 * Talk partner from the "talkId" extra; the empty default means there is none.
	 */
	private String cust_id = "";
	private QyxMsg forwardMsg;
	private FriendEntity friend;
	private ArrayList<FriendEntity> friends;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.activity_delete_group_member_layout);
		if (getIntent() != null) {
			if (getIntent().hasExtra("group_id")) {
				group_id = getIntent().getStringExtra("group_id");
				isCreateGroup = false;
			} else {
				isCreateGroup = true;
			}
			if (getIntent().hasExtra("talkId")) {
				cust_id = getIntent().getStringExtra("talkId");
				friend = FriendDB.getFriend(cust_id);
			}
			Bundle bu = getIntent().getExtras();
			if (bu != null) {
				if (bu.getParcelable("forwardMsg") != null) {
					this.forwardMsg = bu.getParcelable("forwardMsg");
				}
			}
		}
		// initView must run before initListener, because the listeners are attached to the views
		// it looks up.
		initView();
		backListener();
		initListener();
		refresh();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.add_group_member));
		rightTextView = (TextView) findViewById(R.id.title_right_tv);
		rightTextView.setText(getResources().getString(R.string.sure));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.selected_users_scroll);
		selectedUserLayout = (LinearLayout) findViewById(R.id.selected_users);
		pinnedListView = (MyListView) findViewById(R.id.pinnedListView);
		choose_group_tv = (TextView) findViewById(R.id.choose_group_tv);
		search_et = (EditText) findViewById(R.id.search_et);
		loading = findViewById(R.id.loading);

		// When adding to an existing group, the entry for picking another group is hidden.
		if (!TextUtils.isEmpty(group_id)) {
			choose_group_tv.setVisibility(View.GONE);
			findViewById(R.id.choose_group_view).setVisibility(View.GONE);
		}
	}

	@Override
	protected void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedMembers != null && selectedMembers.size() > 0) {
					// Disabled to block a second submission; the group callbacks enable it again
					// when the request does not finish the screen.
					findViewById(R.id.title_right_layout).setEnabled(false);
					if (isCreateGroup) {
						// With no partner and one pick, e.g. friend A, this opens a one-to-one
						// chat with A (chatType "1") instead of creating a group; with a partner,
						// the same single pick still creates a two-member group.
						if (selectedMembers.size() == 1 && TextUtils.isEmpty(cust_id)) {
							Intent intent = new Intent(AddGroupMemberActivity.this, MessageListActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Bundle bu = new Bundle();
							bu.putString("chat_id", selectedMembers.get(0).friend.cust_id);
							bu.putString("chatType", "1");
							if (forwardMsg != null) {
								bu.putParcelable("forwardMsg", forwardMsg);
							}
							intent.putExtras(bu);
							finish();
							startActivity(intent);
						} else {
							createGroup();
						}
					} else {
						groupAddPerson();
					}
				} else {
					QYXApplication.showToast(getResources().getString(R.string.list_is_empty));
				}
			}
		});

		pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// The item comes from the current adapter, possibly a filtered list, but it is the
				// same object held in selectedFriendEntities.
				SelectedFriendEntity selectedEntity = (SelectedFriendEntity) adapterView.getAdapter().getItem(position);
				// Status 3 rows are locked and ignore taps.
				if (selectedEntity.selectedStatus == 3) {
					return;
				}
				// Toggles status 1 and 2 by cust_id in the full list; because the object is
				// shared, this also updates the tapped entity.
				for (int i = 0; i < selectedFriendEntities.size(); i++) {
					if (selectedFriendEntities.get(i).friend.cust_id.equals(selectedEntity.friend.cust_id)) {
						if (selectedFriendEntities.get(i).selectedStatus == 1) {
							selectedFriendEntities.get(i).selectedStatus = 2;
						} else {
							selectedFriendEntities.get(i).selectedStatus = 1;
						}
						break;
					}
				}

				chooseGroupMemberAdapter.notifyDataSetChanged();

				// Reads back the new status: 2 means the friend was just checked, anything else
				// means just unchecked.
				if (chooseGroupMemberAdapter.isSelected(selectedEntity.friend.cust_id) == 2) {
					selectedMembers.add(selectedEntity);
					addSelectedFriend(selectedEntity.friend);
				} else {
					removeSelectedFriend(selectedEntity.friend.cust_id);
					selectedMembers.remove(selectedEntity);
				}
				// The confirm label carries the count, e.g. two picks show the "sure" text
				// followed by "(2)".
				if (selectedMembers.size() < 1) {
					rightTextView.setText(getResources().getString(R.string.sure));
				} else {
					rightTextView.setText(getResources().getString(R.string.sure) + "(" + selectedMembers.size() + ")");
				}
			}
		});

		search_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchTextInUsers(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		choose_group_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bu = new Bundle();
				bu.putParcelable("forwardMsg", forwardMsg);
				Utils.startActivity(AddGroupMemberActivity.this, MyGroupsActivity.class, bu);
			}
		});
	}

	/**
	 * An empty query restores the full list. Otherwise it keeps friends whose nickname contains
	 * the query ignoring case, or whose display name (the remark name when set) contains the
	 * lowercased query. No matches hides the list. Each call builds a new adapter, so isSelected
	 * then searches only the shown subset.
	 */
	private void searchTextInUsers(CharSequence text) {
		if (text == null || text.length() <= 0) {
			pinnedListView.setVisibility(View.VISIBLE);
			chooseGroupMemberAdapter = new ChooseGroupMemberAdapter(this, selectedFriendEntities);
			pinnedListView.setAdapter(chooseGroupMemberAdapter);
		} else {
			if (!TextUtils.isEmpty(text)) {
				ArrayList<SelectedFriendEntity> tempMembers = new ArrayList<SelectedFriendEntity>();
				for (SelectedFriendEntity mFriendEntity : selectedFriendEntities) {
					String name = mFriendEntity.friend.nick_name;
					if (!TextUtils.isEmpty(mFriendEntity.friend.remarks_name)) {
						name = mFriendEntity.friend.remarks_name;
					}
					if (mFriendEntity.friend.nick_name.toLowerCase().contains(text.toString().toLowerCase())
							|| name.contains(text.toString().toLowerCase())) {
						tempMembers.add(mFriendEntity);
					}
				}
				if (tempMembers.size() > 0) {
					pinnedListView.setVisibility(View.VISIBLE);
					chooseGroupMemberAdapter = new ChooseGroupMemberAdapter(this, tempMembers);
					pinnedListView.setAdapter(chooseGroupMemberAdapter);
				} else {
					pinnedListView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Must run before the entity leaves selectedMembers, because pos is its index there. For
	 * example, with [A, B, C] and B removed, pos stops at 1 and strip child 1 is removed.
	 */
	private void removeSelectedFriend(String cust_id) {
		int pos = -1;
		for (SelectedFriendEntity friend : selectedMembers) {
			pos++;
			if (friend.friend.cust_id.equals(cust_id)) {
				break;
			}
		}
		if (pos > -1) {
			if (selectedUserLayout != null) {
				selectedUserLayout.removeViewAt(pos);
			}
			scrollToEnd();
		}
	}

	/**
	 * Appends a 35dp square avatar, with 5px side margins, at the end of the strip, matching the
	 * add to selectedMembers.
	 */
	private void addSelectedFriend(FriendEntity friend) {
		MaskImageView image = new MaskImageView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(QyxWeightDensityUtils.dp2px(this, 35.0F),
				QyxWeightDensityUtils.dp2px(this, 35.0F));
		lp.setMargins(5, 0, 5, 0);
		image.setLayoutParams(lp);
		image.SetUrl(APIConfiguration.getAvatarUrlNormal(friend.cust_id, 1));
		selectedUserLayout.addView(image);
		scrollToEnd();
	}

	public void scrollToEnd() {
		// The 100 ms delay lets the strip lay out the added or removed avatar before scrolling to
		// the right edge.
		mHorizontalScrollView.postDelayed(new Runnable() {
			public void run() {
				mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
			}
		}, 100L);
	}

	/**
	 * Friends are loaded and checked against group membership on the executor. They reach
	 * selectedFriendEntities and the adapter only on the main thread, through message 1 to
	 * myHandler, so the search never reads the list while it is filled.
	 */
	private void refresh() {
		QYXIMConfiguration.singleThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				friends = FriendDB.getFriends();
				int size = friends.size();
				ArrayList<SelectedFriendEntity> loaded = new ArrayList<SelectedFriendEntity>();
				for (int i = 0; i < size; i++) {
					SelectedFriendEntity selectedFriendEntity = new SelectedFriendEntity(friends.get(i));
					if (!TextUtils.isEmpty(group_id)) {
						// group_id and each friend's cust_id must parse as long values here, or
						// Long.valueOf throws on the executor thread.
						boolean isContain = mGroupMemberManager.queryExists(Long.valueOf(group_id), Long.valueOf(friends.get(i).cust_id));
						if (isContain) {
							selectedFriendEntity.selectedStatus = 3;
						}
					} else if (friend != null && friend.cust_id.equals(friends.get(i).cust_id)) {
						selectedFriendEntity.selectedStatus = 3;
					}
					loaded.add(selectedFriendEntity);
				}

				myHandler.obtainMessage(1, loaded).sendToTarget();
			}
		});
	}

	/**
	 * Joins the picked ids with commas in selection order, e.g. 10, 20 and 30 give "10,20,30".
	 * Message 0 hides the loading view on the main thread. Success returns RESULT_OK and closes
	 * the screen; failure shows the server message if there is one.
	 */
	private void groupAddPerson() {
		String receive_cust_id = "";
		for (int i = 0; i < selectedMembers.size(); i++) {
			if (i == selectedMembers.size() - 1) {
				receive_cust_id += (selectedMembers.get(i).friend.cust_id);
			} else {
				receive_cust_id += (selectedMembers.get(i).friend.cust_id + ",");
			}
		}
		loading.setVisibility(View.VISIBLE);
		mGroupMangerHandler.addGroupMembers(group_id, receive_cust_id, new GroupMangerHandler.IGroupResultListener() {
			@Override
			public void onGroupResult(int status, String msg) {
				myHandler.sendEmptyMessage(0);
				if (status == 0) {
					setResult(RESULT_OK);
					finish();
				} else if (!TextUtils.isEmpty(msg)) {
					QYXApplication.showToast(msg);
				}
				findViewById(R.id.title_right_layout).setEnabled(true);
			}
		});
	}

	private void createGroup() {
		String receive_cust_id = "";
		// A copy of the selection: the partner added below must not stay in the selection and its
		// avatar strip when the request fails and the user changes the picks or tries again.
		ArrayList<SelectedFriendEntity> selectedMembers = new ArrayList<SelectedFriendEntity>(this.selectedMembers);
		if (!TextUtils.isEmpty(cust_id)) {
			SelectedFriendEntity entity = new SelectedFriendEntity(friend);
			entity.selectedStatus = 2;
			selectedMembers.add(0, entity);
		}
		// The group name joins at most the first three nicknames, e.g. partner P with picks A, B
		// and C gives "P,A,B", while receive_cust_id still lists all four ids.
		String finalGroupName = "";
		for (int i = 0; i < selectedMembers.size(); i++) {
			if (i < 3) {
				if (TextUtils.isEmpty(finalGroupName)) {
					finalGroupName = selectedMembers.get(i).friend.nick_name;
				} else {
					finalGroupName = finalGroupName + "," + selectedMembers.get(i).friend.nick_name;
				}
			}

			if (i == selectedMembers.size() - 1) {
				receive_cust_id += (selectedMembers.get(i).friend.cust_id);
			} else {
				receive_cust_id += (selectedMembers.get(i).friend.cust_id + ",");
			}
		}
		loading.setVisibility(View.VISIBLE);
		mGroupMangerHandler.createGroup(finalGroupName, receive_cust_id, new GroupMangerHandler.IGroupManagerResultListener() {
			@Override
			public void onGroupManagerResult(int status, String msg, String chatId) {
				myHandler.sendEmptyMessage(0);
				// Any server message is shown on success as well as on failure; only a failure
				// enables the button again.
				if (!TextUtils.isEmpty(msg)) {
					QYXApplication.showToast(msg);
				}
				if (status == 0) {
					startTalk(chatId);
				} else {
					findViewById(R.id.title_right_layout).setEnabled(true);
				}
			}
		});
	}

	/**
	 * Opens the new group chat (chatType "2"), clearing screens above the chat list and passing on
	 * any forwarded message.
	 */
	private void startTalk(String chat_id) {
		Intent intent = new Intent(AddGroupMemberActivity.this, MessageListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bu = new Bundle();
		bu.putString("chat_id", chat_id);
		bu.putString("chatType", "2");
		if (forwardMsg != null) {
			bu.putParcelable("forwardMsg", forwardMsg);
		}
		intent.putExtras(bu);
		startActivity(intent);
		finish();
	}

	/**
	 * Created while the activity is constructed, so messages from the executor thread are handled
	 * on that thread's looper. Message 1 takes and shows the friends, message 0 hides the loading
	 * view.
	 */
	private Handler myHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				// Appends rather than replaces; refresh runs only from onCreate, so this happens
				// once.
				selectedFriendEntities.addAll((ArrayList<SelectedFriendEntity>) msg.obj);
				chooseGroupMemberAdapter = new ChooseGroupMemberAdapter(AddGroupMemberActivity.this, selectedFriendEntities);
				pinnedListView.setAdapter(chooseGroupMemberAdapter);
				// Text typed while the friends were loading filters them now.
				if (search_et.length() > 0) searchTextInUsers(search_et.getText());
			} else if (msg.what == 0) {
				loading.setVisibility(View.GONE);
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	@Override
	protected void onDestroy() {
		// Undoes the addActivity registration made in onCreate.
		QYXApplication.getInstance_2().removeActivity(this);
		super.onDestroy();
	}
}
