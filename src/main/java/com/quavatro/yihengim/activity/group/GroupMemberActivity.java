/*
 * Shows a group's members, reads the "type" extra to decide what a tap does, and keeps the local
 * member table in line with the server. onCreate binds the stored members from GroupMemberManager
 * at once, then getGroupMembers fetches the server list; on success it rewrites the table and
 * redraws. Every redraw goes through showMembers, which replaces mArrayList, the list that the
 * search box filters. A GET_TALKDETAIL_ACTION broadcast with status "success" re-reads the stored
 * members through myHandler.
 */
package com.quavatro.yihengim.activity.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.quavatro.yihengim.BroadcastAction;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.activity.contacts.UserDetailActivity;
import com.quavatro.yihengim.adapter.GroupMemberAdapter;
import com.quavatro.yihengim.callback.IOnBottomDialogListener;
import com.quavatro.yihengim.callback.IRemoveGroupMemberListener;
import com.quavatro.yihengim.invokeitems.talk.GetGroupMembersListInvokeItem;
import com.quavatro.yihengim.widget.DialogUtility;

import java.text.MessageFormat;
import java.util.ArrayList;

public class GroupMemberActivity extends BaseActivity {
	
	/**
	 * The list shown when the search box is empty. showMembers replaces it. A search builds a
	 * separate filtered list and leaves this one alone, so clearing the box rebinds it whole.
	 */
	private ArrayList<GroupMemberEntity> mArrayList = new ArrayList<GroupMemberEntity>();
	
	private ListView mListView;
	private TextView title_TextView,right_TextView,no_data_text;
	private EditText search_et;
	private GroupMemberAdapter mGroupMemberAdapter;
	private GroupMemberManager mGroupMemberManager = new GroupMemberManager();
	private String group_id,creator_cust_id;
	/**
	 * Mode from the "type" extra: 1 picks a new group manager, 2 picks a member and returns that
	 * member's name, and any other value (default -1) opens the member's detail page.
	 */
	private int type = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		QYXApplication.getInstance_2().addActivity(this);

		if(getIntent().hasExtra("type"))
			type = getIntent().getIntExtra("type", -1);
		group_id = getIntent().getStringExtra("group_id");
		creator_cust_id = getIntent().getStringExtra("creator_cust_id");
		
		initView();
		initListener();
		backListener();
		
        // The stored members are shown first so the list fills without waiting for the network;
        // getGroupMembers redraws once the server answers.
        showMembers(queryMember()); 
        getGroupMembers();
	}
	
	@Override
	protected void initView(){
		right_TextView = (TextView) findViewById(R.id.title_right_tv);
		title_TextView = (TextView) findViewById(R.id.title_textview);
		right_TextView.setVisibility(View.GONE);
		
		mListView = (ListView) findViewById(R.id.listView);
		no_data_text = (TextView) findViewById(R.id.no_data_text);
		search_et = (EditText)findViewById(R.id.search_et);
	}
	
	@Override
	protected void initListener(){
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				GroupMemberEntity member = (GroupMemberEntity)parent.getAdapter().getItem(position);
				if(member != null){
					if(type == 1){
						// In mode 1 a tap only opens a confirm dialog; the manager changes after
						// the user confirms.
						setNewManagerDialog(member.cust_id+"", member.nick_name);
					}else if(type == 2){
						// In mode 2 the caller gets the member's nick_name under "cust_name" with
						// RESULT_OK.
						Intent intent =new Intent();
						intent.putExtra("cust_name",member.nick_name);
						GroupMemberActivity.this.setResult(RESULT_OK, intent);
						finish();
					}else{
						Intent intent = new Intent(GroupMemberActivity.this,UserDetailActivity.class);
						intent.putExtra("cust_id", member.cust_id+"");
						startActivity(intent);
					}
				}
			}
		});
		search_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchTextInUsers(s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	
    /**
     * 搜索用户
     */
    private void searchTextInUsers(CharSequence text) {
    	// Any non-empty text filters mArrayList into a new adapter. Empty or null text rebinds the
    	// full mArrayList.
    	if(text != null && text.length() > 0){
    		if (!TextUtils.isEmpty(text)) {
    			ArrayList<GroupMemberEntity> tempMembers = new ArrayList<GroupMemberEntity>();
    			for (GroupMemberEntity mGroupMemberEntity : mArrayList) { 
    				String name = mGroupMemberEntity.nick_name;
    				// The match is a case-insensitive substring test on nick_name. For example,
    				// "An" becomes "an", so it matches both "anna" and "Dan".
    				if ((mGroupMemberEntity.nick_name.toLowerCase().contains(text.toString().toLowerCase()))||
    						name.contains(text.toString().toLowerCase())) {
    					tempMembers.add(mGroupMemberEntity);
    				}
    			}
    			if(tempMembers.size()>0){
    				no_data_text.setVisibility(View.GONE);
    				mListView.setVisibility(View.VISIBLE);
    				mGroupMemberAdapter = new GroupMemberAdapter(this,tempMembers);
    				mListView.setAdapter(mGroupMemberAdapter);
    			}else{
    				// When nothing matches, the list is hidden and the no-data text takes its
    				// place.
    				mListView.setVisibility(View.GONE);
    				no_data_text.setVisibility(View.VISIBLE);
    			}
    		}else{
    			no_data_text.setVisibility(View.GONE);
    		}
    	}else{
    		mListView.setVisibility(View.VISIBLE);
    		mGroupMemberAdapter = new GroupMemberAdapter(this,mArrayList);
    		mListView.setAdapter(mGroupMemberAdapter);
    		no_data_text.setVisibility(View.GONE);
    	}
    }
	

	public BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the status string is passed on. myHandler decides whether to refresh.
			if (intent.getAction().equals(BroadcastAction.GET_TALKDETAIL_ACTION)) {
				String status = intent.getStringExtra("status");
				Message msg = myHandler.obtainMessage();
				msg.obj = status;
				msg.what = 0;
				myHandler.sendMessage(msg);
			}
		}
	};

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only a "success" status re-reads the table. Other statuses are ignored.
			if (msg.what == 0 && msg.obj.equals("success")) {
				showMembers(queryMember());
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		if (myBroadcastReceiver != null) {
			IntentFilter mIntentFilter = new IntentFilter();
			mIntentFilter.addAction(BroadcastAction.GET_TALKDETAIL_ACTION);
			// Registered in onResume and unregistered only in onDestroy.
			registerReceiver(myBroadcastReceiver, mIntentFilter);
		}
	}
	
	/**
	 * Binds the list to members (the stored ones, or the server's) and sets the title.
	 */
	private void showMembers(ArrayList<GroupMemberEntity> members){
		// The passed list itself becomes mArrayList. In mode 1 the first entry whose cust_id
		// equals the current user's id is removed from that same list, so users cannot pick
		// themselves.
		mArrayList = members;
		if(type == 1){
			for(int i=0;i<mArrayList.size();i++){
				if((mArrayList.get(i).cust_id+"").equals(QYXApplication.getCustId())){
					mArrayList.remove(i);
					break;
				}
			}
		}
		
        mGroupMemberAdapter = new GroupMemberAdapter(this,mArrayList);
        mListView.setAdapter(mGroupMemberAdapter);
        
        
        if(type == 1){
        	title_TextView.setText(getResources().getString(R.string.choose_group_new_manager));
        }else{
        	// The count is the size after any removal. Outside mode 1 nothing is removed, so it is
        	// the full member count.
        	title_TextView.setText(MessageFormat.format(getResources().getString(R.string.group_member), mArrayList.size()));
        }
	}
	
	private ArrayList<GroupMemberEntity> queryMember(){
		// group_id must parse as a long here. An empty result also asks getNewGroup for the group,
		// with no callback, and the empty list is still returned and shown.
		ArrayList<GroupMemberEntity> list = mGroupMemberManager.queryAll(Long.valueOf(group_id));
		if(list.size()==0){
			GroupMangerHandler mGroupMangerHandler = new GroupMangerHandler();
			mGroupMangerHandler.getNewGroup(group_id,null);
		}
		return list;
	}
	
	@Override
	protected void onDestroy() {
		if (myBroadcastReceiver != null) {
			unregisterReceiver(myBroadcastReceiver);
		}
		QYXApplication.getInstance_2().removeActivity(this);
		super.onDestroy();
	}
	
	private void setNewManagerDialog(final String cust_id,String cust_name){
		DialogUtility.showDialog(
				GroupMemberActivity.this, 
				MessageFormat.format(getResources().getString(R.string.set_new_group_manager), cust_name),
				R.string.sure,
				R.string.cancel,
				true,
				new IOnBottomDialogListener() {
					@Override
					public void onClicked() {
						setGroupNewManager(cust_id);
					}}
				);
	}
	
	private void setGroupNewManager(String cust_id){
		GroupMangerHandler mGroupMangerHandler = new GroupMangerHandler();
		mGroupMangerHandler.setGroupNewManager(group_id, cust_id, new IRemoveGroupMemberListener() {
			
			@Override
			public void onRemoveGroupMemberResult(int status) {
				// Status 0 reports RESULT_OK to the caller and closes the screen. Any other status
				// leaves the screen open with no message.
				if(status==0){
					GroupMemberActivity.this.setResult(RESULT_OK);
					GroupMemberActivity.this.finish();
				}
			}
		});
	}
	
	private void getGroupMembers() {
		GetGroupMembersListInvokeItem mGetGroupMembersListInvokeItem = new GetGroupMembersListInvokeItem(
				group_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(mGetGroupMembersListInvokeItem)
						.SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						GetGroupMembersListInvokeItem.GetGroupMembersListInvokeItemResult result = 
								((GetGroupMembersListInvokeItem)item).getOutput();
						// On status 0 the stored members are replaced and the server list is shown,
						// searched and counted at once, without waiting for the database write.
						if(result!=null&&result.status==0){
							updateGroupMembers(result.participants);
							// a copy: the stored list keeps every member, the shown one may leave the user out
							showMembers(new ArrayList<GroupMemberEntity>(result.participants));
						}
					}

					@Override
					public void OnProgress( long total_bytes, long downloaded_bytes) {
					}
					
					@Override
					public void OnFail(boolean isCache, String reason) {
						// A failed request only shows the reason as a toast; the stored members
						// stay on screen.
						QYXApplication.showToast(reason);
					}

				});
	}
	
	@Override
	public void onBackPressed() {
		GroupMemberActivity.this.finish();
		super.onBackPressed();
	}
	
	private void updateGroupMembers(final ArrayList<GroupMemberEntity> pmembers) {
		// With no creator id, or with a null or empty server list, the stored rows are left
		// exactly as they were.
		if (TextUtils.isEmpty(creator_cust_id) || pmembers == null|| pmembers.size()<=0)
			return;
		
//		删除某群里所有成员，为其重新添加
		if( !TextUtils.isEmpty(group_id))
		    mGroupMemberManager.deleteGroupAllMembers(Long.valueOf(group_id));
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (GroupMemberEntity p : pmembers) {		
					p.group_id = Long.valueOf(group_id);
					// Each member gets a role: "1" for the creator whose id came in the
					// "creator_cust_id" extra, "0" for everyone else.
					if (p.cust_id == Long.valueOf(creator_cust_id)) {
						p.role = "1";
					} else {
						p.role = "0";
					}
					mGroupMemberManager.insertFor(p);
				}

			}
		}).start();
	}
}
