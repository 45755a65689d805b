/*
 * Lets the user look up a friend by phone number and offers a link to the people search screen.
 * The title-bar search sends the typed number as a SearchFriendsByPhoneNumInvokeItem through the
 * shared HttpRequestAsyncTaskQueue. The reply then either opens FriendsListActivity with the found
 * users and closes this screen, shows the no-data view, or shows the server message. Both request
 * outcomes post to myHandler, which makes the loading and no-data view changes. The activity joins
 * the application's activity list on create and leaves it on destroy.
 */
package com.quavatro.yihengim.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.utilities.Utils;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.activity.search.SearchPeopleActivity;
import com.quavatro.yihengim.invokeitems.contacts.SearchFriendsByPhoneNumInvokeItem;

public class SearchFriendsActivity extends BaseActivity{
	private EditText search_phone_edit;
	private View loading;
	private LinearLayout no_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.activity_search_friends_layout);
		initView();
		initListener();
		// Raises the keyboard on the phone field as soon as the screen opens, so a number can be
		// typed at once.
		Utils.showSoftKeyboard(search_phone_edit);
	}

	protected void initView() {
		((TextView)findViewById(R.id.title_textview)).setText(getResources().getString(R.string.add_friends));
		((TextView)findViewById(R.id.title_right_tv)).setText(getResources().getString(R.string.search));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		search_phone_edit = (EditText)findViewById(R.id.search_phone_edit);
		loading = findViewById(R.id.loading);
		no_data = (LinearLayout)findViewById(R.id.no_data);
	}

	protected void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideSoftKeyboard(search_phone_edit);
				// Hides the keyboard first and finishes the activity 200 ms later, so the close
				// comes after the hide request has been issued.
				Handler handle = new Handler();      
				handle.postDelayed(new Runnable(){      
					public void run() {      
						finish();
					}      
				}, 200);     
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone_num = search_phone_edit.getText().toString();
				// An empty field only shows a prompt; no request is sent and the loading view
				// stays hidden.
				if(!TextUtils.isEmpty(phone_num)){
					Utils.hideSoftKeyboard(search_phone_edit);
					searchFriendsByPhoneNum(phone_num);
				}else{
					QYXApplication.showToast(getResources().getString(R.string.input_phone_number));
				}
			}

		});
		// 找人: people by sex and area
		findViewById(R.id.search_people_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SearchFriendsActivity.this, SearchPeopleActivity.class));
			}
		});
	}

	private void searchFriendsByPhoneNum(String phone_num){
		loading.setVisibility(View.VISIBLE);
		// Clears the no-data view from any earlier search before the new request starts.
		no_data.setVisibility(View.GONE);
		SearchFriendsByPhoneNumInvokeItem item = new SearchFriendsByPhoneNumInvokeItem(phone_num);
		// The listener receives progress, failure and success callbacks from the queue; progress
		// is ignored here.
		HttpRequestAsyncTaskQueue.getInstance().AddTask((new HttpTextAsyncTask(item)).SetRequestType(4),new OnHttpRequestTextListener(){

			@Override
			public void OnProgress(long all_bytes, long readed_bytes) {}

			@Override
			public void OnFail(boolean fromCache, String message) {
				// Failure hides the loading view and shows the message passed by the queue.
				myHandler.sendEmptyMessage(0);
				QYXApplication.showToast(message);
			}

			@Override
			public void OnSuccess(HttpInvokeItem httpitem, boolean fromCache, String message) {
				myHandler.sendEmptyMessage(0);
				SearchFriendsByPhoneNumInvokeItem theitem = (SearchFriendsByPhoneNumInvokeItem)httpitem;
				SearchFriendsByPhoneNumInvokeItem.SearchFriendsByPhoneNumInvokeItemResult result = theitem.getOutput();
				if(result == null || result.status == 0){
					// At least one user opens the list with the users under the "result" extra. An
					// empty or missing list, or an unreadable reply, shows the no-data view instead.
					if(result != null && result.users != null && result.users.size() >= 1){
						Intent intent = new Intent(SearchFriendsActivity.this,FriendsListActivity.class);
						intent.putExtra("result", result.users);
						startActivity(intent);
						finish();
						Utils.hideSoftKeyboard(search_phone_edit);
					}else{
						myHandler.sendEmptyMessage(1);
					}
				}else{
					// A non-zero status shows the server's message and keeps the user on this
					// screen to try another number.
					QYXApplication.showToast(result.msg);
				}
			}});
	}

	/**
	 * Message 0 hides the loading view and message 1 shows the no-data view; every search outcome
	 * sends 0 first, and the empty-result case then adds 1.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (loading != null) loading.setVisibility(View.GONE);
				break;
			case 1:
				if (no_data != null) no_data.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with the addActivity call in onCreate so the application list stops holding this
		// activity once it is destroyed.
		QYXApplication.getInstance_2().removeActivity(this);
		super.onDestroy();
	}
}
