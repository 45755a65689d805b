/*
 * Builds a checklist of a group's members from the local group-member table, lets the user tick
 * some, and asks the server to remove all ticked ones in one call. onCreate must fill members
 * before initView, because the adapter is built over that same list and both click handlers read
 * it by position. The list is never re-read or reordered, so adapter rows and members stay
 * index-aligned.
 */
package com.quavatro.yihengim.activity.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.pelvalor.android.weight.view.MyListView;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.callback.IRemoveGroupMemberListener;
import com.quavatro.yihengim.entities.SelectedFriendEntity;

import java.util.ArrayList;

/**
 * 删除群成员: the creator picks members of group_id (self left out); on success RESULT_OK.
 */
public class DeleteGroupMemberActivity extends BaseActivity {
	private String group_id;
	private MyListView pinnedListView;
	private ChooseGroupMemberAdapter adapter;
	private ArrayList<SelectedFriendEntity> members = new ArrayList<SelectedFriendEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.activity_delete_group_member_layout);
		group_id = getIntent().getStringExtra("group_id");
		// group_id must be a decimal number. Long.valueOf throws on null or on other text, which
		// ends the activity before any view exists.
		for (GroupMemberEntity member : new GroupMemberManager().queryAll(Long.valueOf(group_id))) {
			// cust_id is compared as text with the signed-in user's id, so the current user is
			// never offered for removal.
			if (!(member.cust_id + "").equals(QYXApplication.getCustId())) {
				FriendEntity friend = new FriendEntity();
				friend.cust_id = member.cust_id + "";
				friend.nick_name = member.nick_name;
				members.add(new SelectedFriendEntity(friend));
			}
		}
		initView();
		initListener();
		backListener();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.delete_group_member);
		((TextView) findViewById(R.id.title_right_tv)).setText(R.string.delete);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.search_et).setVisibility(View.GONE);
		findViewById(R.id.choose_group_tv).setVisibility(View.GONE);
		findViewById(R.id.choose_group_view).setVisibility(View.GONE);
		loading = findViewById(R.id.loading);
		pinnedListView = (MyListView) findViewById(R.id.pinnedListView);
		adapter = new ChooseGroupMemberAdapter(this, members);
		pinnedListView.setAdapter(adapter);
	}

	@Override
	protected void initListener() {
		pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SelectedFriendEntity entity = members.get(position);
				// A value of 2 marks a ticked row. A tap turns 2 into 1 and every other value into
				// 2, so a row that starts at 0 goes 0 → 2 → 1 → 2.
				entity.selectedStatus = entity.selectedStatus == 2 ? 1 : 2;
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> ids = new ArrayList<String>();
				for (SelectedFriendEntity entity : members) {
					if (entity.selectedStatus == 2) {
						ids.add(entity.friend.cust_id);
					}
				}
				// With nothing ticked, no request is made and the toast explains why.
				if (ids.isEmpty()) {
					QYXApplication.showToast(getResources().getString(R.string.list_is_empty));
					return;
				}
				loading.setVisibility(View.VISIBLE);
				// The ids are sent as one comma-joined string; for example, ticks on 101 and 205
				// give "101,205".
				new GroupMangerHandler().removeGroupMember(group_id, TextUtils.join(",", ids), new IRemoveGroupMemberListener() {
					@Override
					public void onRemoveGroupMemberResult(int status) {
						loading.setVisibility(View.GONE);
						// Any non-zero status only hides the spinner and leaves the screen open
						// with the ticks kept, so the user can try again.
						if (status == 0) {
							setResult(RESULT_OK);
							finish();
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
