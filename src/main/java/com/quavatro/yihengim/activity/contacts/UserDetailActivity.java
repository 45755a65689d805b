/*
 * Shows another user's profile, loaded by the customer id passed in the intent, and lets the
 * viewer message, add, delete or report that user. onCreate reads the "cust_id" extra, binds views
 * and click listeners, then getInfo queues a detail request. Its success callback fills the text
 * views, stores the returned id and nickname in to_cust_id and userName, and switches the buttons
 * by the friendship flag. The report, delete and send-message clicks do nothing until a response
 * has set to_cust_id. Add and delete go through ContactsHandle callbacks that hide the loading
 * view through myHandler; a successful delete clears local records, broadcasts and closes the
 * page.
 */
package com.quavatro.yihengim.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivia.android.http.cache.HttpStreamCache;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.FriendEntity;
import com.quavatro.yihengim.BroadcastAction;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.activity.talk.MessageListActivity;
import com.quavatro.yihengim.callback.IOnBottomDialogListener;
import com.quavatro.yihengim.callback.OnCommonCallBack;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.QYXUserEntity;
import com.quavatro.yihengim.invokeitems.contacts.AppleAddFriendInvokItem;
import com.quavatro.yihengim.invokeitems.contacts.DeleteFriendsInvokItem;
import com.quavatro.yihengim.invokeitems.contacts.GetUserDetailInvokeItem;
import com.quavatro.yihengim.views.PictureShowActivity;
import com.quavatro.yihengim.widget.DialogUtility;
import com.quavatro.yihengim.widget.RoundImageView;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * 获取用户详情
 */
public class UserDetailActivity extends BaseActivity{
	
	/**
	 * 用户昵称
	 */
	private TextView user_detail_name;
	/**
	 * 用户所在地区
	 */
	private TextView user_detail_area;
	/**
	 * 用户性别
	 */
	private TextView user_detail_sex;
	/**
	 * 用户出生年月日
	 */
	private TextView user_detail_brithday;
	/**
	 * 用户年龄
	 */
	private TextView user_detail_age;
	/**
	 * 用户邮箱
	 */
	private TextView user_detail_email;
	/**
	 * 用户idenum
	 */
	private TextView user_detail_app_name;
	/**
	 * 加载提示
	 */
	private View loading;
	/**
	 * cust_id（对方）
	 */
	private String to_cust_id ="";
	/**
	 * 发消息按钮
	 */
	private Button send_msg_btn;
	/**
	 *申请加好友按钮
	 */
	private Button apply_add_friends_btn;
	/**
	 * Used only by deleteFriends, to drop the deleted friend's entry from the top list of
	 * conversations.
	 */
	private TopListMsgManager topListMsgManager = new TopListMsgManager();
	/**
	 * Used only by deleteFriends, to remove the local one-to-one chat history with the deleted
	 * friend.
	 */
	private TalkMsgManager msgManager = new TalkMsgManager();
	/**用户头像*/
	private RoundImageView user_detail_avatar;
	
	/**
	 * Shown only when the loaded user is a friend and hidden for strangers, together with the send
	 * button.
	 */
	private LinearLayout bottom_layout;
	
	/**
	 * Id taken from the intent, used for the request and the avatar URL; to_cust_id is filled
	 * later from the server response.
	 */
	private String cust_id="";
	/**
	 * Nickname from the last response, used in the chat bundle and the delete prompt; stays empty
	 * until details load.
	 */
	private String userName="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with the application's activity list; onDestroy removes it again.
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.activity_user_detail_layout);
		cust_id=getIntent().getStringExtra("cust_id");
		initView();
		initListener();
		backListener();
		// Must follow initView, because getInfo shows the loading view that initView looks up.
		getInfo(cust_id);
		
	}
	
	/**
	 * Bound to the looper of the thread that builds the activity, so any message, whatever its
	 * what value, hides the loading view there; returning false lets the Handler's own
	 * handleMessage run as well.
	 */
	private Handler myHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// 隐藏加载提示
			if (loading != null) {
				loading.setVisibility(View.GONE);
			}
			return false;
		}
	});
	

	@Override
	protected void initView() {
		TextView titleTextView = (TextView)findViewById(R.id.title_textview);
		titleTextView.setText(getResources().getString(R.string.me_detail));
		user_detail_name = (TextView) findViewById(R.id.user_detail_name);
		user_detail_area = (TextView) findViewById(R.id.user_detail_area);
		user_detail_sex = (TextView) findViewById(R.id.user_detail_sex);
		user_detail_brithday = (TextView) findViewById(R.id.user_detail_brithday);
		user_detail_age = (TextView) findViewById(R.id.user_detail_age);
		user_detail_email = (TextView) findViewById(R.id.user_detail_email);
		user_detail_app_name = (TextView) findViewById(R.id.user_detail_app_name);
		loading = findViewById(R.id.loading);
		send_msg_btn = (Button) findViewById(R.id.send_msg_btn);
		apply_add_friends_btn = (Button) findViewById(R.id.apply_add_friends_btn);
		user_detail_avatar=(RoundImageView) findViewById(R.id.user_detail_avatar);
		bottom_layout=(LinearLayout) findViewById(R.id.bottom_layout);
	}
	
	@Override
	protected void initListener() {
		
		findViewById(R.id.report_friend_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(to_cust_id)) {
					Intent intent = new Intent(UserDetailActivity.this, ReportContactsOrGroupActivity.class);
					intent.putExtra("to_cust_id", to_cust_id);
					startActivity(intent);
				}
			}
		});
		
		findViewById(R.id.delete_friend_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(to_cust_id)) {
					deleteFriendsDailog();
				}
			}
		});
		
		// Uses the intent's cust_id rather than to_cust_id, so the big avatar opens even before
		// details load; the same URL is sent as the content and as a one-item list.
		user_detail_avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String big_path = APIConfiguration.getAvatarUrlBig(cust_id, 1);
				ArrayList<String> imgs = new ArrayList<String>();
				Intent intent = new Intent(UserDetailActivity.this, PictureShowActivity.class);
				intent.putExtra("content", big_path);
		        imgs.add(big_path);
		        intent.putStringArrayListExtra("imgList", imgs);
				startActivity(intent);
			}
		});
		
		// chatType "1" and stranger_name go to the chat screen; CLEAR_TOP reuses an existing chat
		// activity in the task, and finish keeps this page from being returned to.
		findViewById(R.id.send_msg_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(to_cust_id)) {
					Intent intent = new Intent();
					intent.setClass(UserDetailActivity.this, MessageListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle bundle = new Bundle();
					bundle.putString("chat_id", to_cust_id);
					bundle.putString("chatType", "1");
					bundle.putString("stranger_name", userName);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			}
		});

			// Has no to_cust_id guard; getInfo makes this button visible only when is_friend is 0.
			apply_add_friends_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					applyAddFriend();
				}
			});


	}
	
	private void getInfo(String cust_id) {
		loading.setVisibility(View.VISIBLE);
		GetUserDetailInvokeItem item = new GetUserDetailInvokeItem(cust_id);
		// OnSuccess can be called with isCache true, so the handler below checks that flag before
		// any work that should only run on fresh data.
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(4), new OnHttpRequestTextListener(){

			@Override
			public void OnFail(boolean isCache, String reason) {
				loading.setVisibility(View.GONE);
				QYXApplication.showToast(reason);
			}
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				
			}

			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache,
					String cacheFilePath) {
				loading.setVisibility(View.GONE);
				GetUserDetailInvokeItem.GetUserDetailInvokeItemResult result = ((GetUserDetailInvokeItem)item).getOutput();
				// A null result, a missing user or a nonzero status ends here; a toast appears
				// only when the server message is non-empty.
				if (result== null || result.user == null || result.status != 0) { // 返回错误处理
					if (result != null && !TextUtils.isEmpty(result.msg)) {
						QYXApplication.showToast(result.msg);
					}
					return;
				}

				QYXUserEntity user = result.user;
				// On fresh data only: sync the local friend record, drop the cached avatar bitmaps
				// so new images are fetched, and set the avatar URL.
				if (!isCache) {
					updateFriendInfo(user);
					final String small = APIConfiguration.getAvatarUrlNormal(user.custid, 1);
					final String big = APIConfiguration.getAvatarUrlBig(user.custid, 1);
					HttpStreamCache.getInstance().ClearCacheBitmap(small);
					HttpStreamCache.getInstance().ClearCacheBitmap(big);
					user_detail_avatar.SetUrl(small);
				}
				userName=user.nickname;
				to_cust_id=user.custid;
				user_detail_name.setText(user.nickname);
				user_detail_area.setText(user.area);
				// Any value other than 1, including 0, is shown as woman.
				if (user.sex == 1) {
					user_detail_sex.setText(getResources().getString(R.string.man));
				}else {
					user_detail_sex.setText(getResources().getString(R.string.woman));
				}
				user_detail_brithday.setText(user.birthday);
				user_detail_age.setText(user.age+"");
				user_detail_email.setText(user.email);
				user_detail_app_name.setText(user.idenum);
				// For a stranger (0) only the add button shows; for any other value the send
				// button and bottom layout show instead.
				if (user.is_friend == 0) {
					apply_add_friends_btn.setVisibility(View.VISIBLE);
					send_msg_btn.setVisibility(View.GONE);
					bottom_layout.setVisibility(View.GONE);

				}else {
					apply_add_friends_btn.setVisibility(View.GONE);
					send_msg_btn.setVisibility(View.VISIBLE);
					bottom_layout.setVisibility(View.VISIBLE);

				}

			}
			
		});
	}
	
	/**
	 * Shows the loading view; both callbacks hide it through myHandler, and on success the result
	 * is cast to the add-friend result type and its message is shown.
	 */
	private void applyAddFriend(){
		
		loading.setVisibility(View.VISIBLE);
		ContactsHandle.applyAddFriend(to_cust_id, new OnCommonCallBack() {
			@Override
			public void onSuccess(Object result) {
				myHandler.sendEmptyMessage(0);
				AppleAddFriendInvokItem.AppleAddFriendInvokItemResult results = (AppleAddFriendInvokItem.AppleAddFriendInvokItemResult) result;
				QYXApplication.showToast(results.msg);
			}
			
			@Override
			public void onFailed(String msg) {
				myHandler.sendEmptyMessage(0);
				QYXApplication.showToast(msg);
			}
		});
	}
	 /**
	  *  删除好友
	  */
	  private void deleteFriends(){
		 loading.setVisibility(View.VISIBLE);
		 // The loading view is hidden by both callbacks; the local cleanup runs only for a
		 // non-null result with status 0.
		 ContactsHandle.deleteFriends(to_cust_id, new OnCommonCallBack() {
			 
			@Override
			public void onSuccess(Object result) {
				myHandler.sendEmptyMessage(0);
				DeleteFriendsInvokItem.DeleteFriendsInvokItemResult results = (DeleteFriendsInvokItem.DeleteFriendsInvokItemResult) result;
				// A nonzero status only hides the loading view, with no toast and no local
				// changes.
				if (result != null && results.status == 0) {
					QYXApplication.showToast(results.msg);
					//数据库需要删除的操作
			        FriendDB.deleteFriend(to_cust_id);
			        // to_cust_id must parse as a long here and in the chat-history delete below.
			        topListMsgManager.deleteByMsg(Long.valueOf(to_cust_id), 1);
			        // 删除本地的聊天记录
					msgManager.deleteSingleChatMsg(Long.valueOf(to_cust_id), Long.valueOf(QYXApplication.getCustId()));
			        
					//增加一个广播
					Intent intent = new Intent(BroadcastAction.DELETE_FRIEND_ACTION);
					// Lets other screens react to the removal before this page closes.
					sendBroadcast(intent);
					finish();
				}
			}
			
			@Override
			public void onFailed(String eString) {
				QYXApplication.showToast(eString);
				myHandler.sendEmptyMessage(0);
			}
		});
	}
	  
	  /**
		 *   删除好友确认dialog
		 */
		private void deleteFriendsDailog(){
			// MessageFormat puts userName into the placeholder of the delete_friend string;
			// deleteFriends runs only after the user confirms.
			DialogUtility.showDialog(this, MessageFormat.format(getResources().getString(R.string.delete_friend),userName), R.string.yes, R.string.no, true,new IOnBottomDialogListener() {
				@Override
				public void onClicked() {
					deleteFriends();
				}
			});
		}
			 /**
		     * 更新数据库好友信息
		     * @param qyxUserEntity
		     */
		    private void updateFriendInfo(QYXUserEntity qyxUserEntity){
		    	// Changes the record only when a local friend entry exists and the server nickname
		    	// differs, e.g. a local "Ann" and server "Anna" update both pinyin and nickname
		    	// and broadcast. A matching nickname changes nothing, even if the pinyin differs.
		    	FriendEntity friendEntity = FriendDB.getFriend(qyxUserEntity.custid);
		    	if (friendEntity != null && !qyxUserEntity.nickname.equals(friendEntity.nick_name)) {
		    		boolean is_send = false;
					if(FriendDB.updateFriend(qyxUserEntity.custid, "pinyin_name", qyxUserEntity.pinyinname)){
						is_send = true;
					}
					if(FriendDB.updateFriend(qyxUserEntity.custid, "nick_name", qyxUserEntity.nickname)){
						is_send = true;
					}
					// The refresh broadcast goes out if either column update reports success.
					if (is_send) {
				        Intent intent = new Intent(BroadcastAction.ACTION_REFRESH_FRIEND);
				        sendBroadcast(intent);
					}
		    	}
			}
		    
		    @Override
		    protected void onDestroy() {
		    	super.onDestroy();
			    // Matches the addActivity call in onCreate.
			    QYXApplication.getInstance_2().removeActivity(this);
		    }
}
