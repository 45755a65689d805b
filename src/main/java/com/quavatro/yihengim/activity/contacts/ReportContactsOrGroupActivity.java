/*
 * Lets the user report a contact or a group by picking one of six reason rows and typing a text;
 * the title-bar submit sends both, along with the target id and kind taken from the starting
 * intent. Tapping a row stores its reason number in spam_type_id and moves the check image to that
 * row through updateSelectedType. Submitting checks the text first and the reason second, then
 * shows the loading view and hands the request to ContactsHandle.reportFriends. Its callbacks hide
 * the loading view through myHandler and close the screen on a zero status. The activity joins the
 * application's activity list on create and leaves it on destroy.
 */
package com.quavatro.yihengim.activity.contacts;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvalor.android.utilities.Utils;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.callback.OnCommonCallBack;
import com.quavatro.yihengim.invokeitems.contacts.ReportFriendsInvokItem;

public class ReportContactsOrGroupActivity extends BaseActivity implements android.view.View.OnClickListener {
	private View loading;
	/**
	 * Check images, one per reason row; updateSelectedType keeps at most one of them visible at a
	 * time.
	 */
	private ImageView eroticism_iv,ad_iv,harassMessage_iv,reactionary_msg_iv,falseMessage_iv,others_iv;
	private RelativeLayout eroticism_layout,ad_layout,harassMessage_layout,reactionary_message_layout,falseMessage_layout,others_layout;
	private EditText editText;
	private boolean is_eroticism_selected,is_ad_selected,is_swindle_selected,is_tort_selected,is_others_selected;
	private String to_cust_id = "";/*举报人好友id*/
	private int type = 1;/*举报类型    1=举报好友    2=举报群*/
	
	/**
	 * A value of 0 means no reason has been picked yet, and reportContact refuses to send while it
	 * stays 0.
	 */
	private int spam_type_id = 0;/*举报类型id 1反动宣传 2=骚扰信息 3=色情 4=虚假信息 5=广告 6=其他 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.activity_report_contacts_layout);
		// A missing extra leaves to_cust_id null rather than the empty default above, while a
		// missing type falls back to 1, a friend report.
		to_cust_id = getIntent().getStringExtra("to_cust_id");
		type = getIntent().getIntExtra("type", 1);
		initView();
		initListener();
	}

	protected void initView() {
		loading = findViewById(R.id.loading);
		eroticism_iv = (ImageView)findViewById(R.id.eroticism_iv);
		ad_iv = (ImageView)findViewById(R.id.ad_iv);
		harassMessage_iv = (ImageView)findViewById(R.id.harass_message_iv);
		reactionary_msg_iv = (ImageView)findViewById(R.id.reactionary_msg_iv);
		falseMessage_iv = (ImageView)findViewById(R.id.false_message_iv);
		others_iv = (ImageView)findViewById(R.id.others_iv);

		eroticism_layout = (RelativeLayout)findViewById(R.id.eroticism_layout);
		ad_layout = (RelativeLayout)findViewById(R.id.ad_layout);
		falseMessage_layout = (RelativeLayout)findViewById(R.id.false_message_layout);
		harassMessage_layout = (RelativeLayout)findViewById(R.id.harass_message_layout);
		reactionary_message_layout = (RelativeLayout)findViewById(R.id.reactionary_message_layout);
		others_layout = (RelativeLayout)findViewById(R.id.others_layout);

		editText = (EditText)findViewById(R.id.editText);

		((TextView)findViewById(R.id.title_right_tv)).setText(getResources().getString(R.string.submit));
		((TextView)findViewById(R.id.title_textview)).setText(getResources().getString(R.string.report));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
	}

	protected void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Utils.hideSoftKeyboard(editText);
				finish();
			}
		});
		// Submit checks only that the text is non-empty; the reason check happens inside
		// reportContact, so an empty text is flagged before a missing reason.
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String content = editText.getText().toString();
				if(!TextUtils.isEmpty(content)){
					reportContact(content,to_cust_id);
				}else{
					QYXApplication.showToast(getResources().getString(R.string.input_report_content));
				}
			}
		});
		eroticism_layout.setOnClickListener(this);
		ad_layout.setOnClickListener(this);
		harassMessage_layout.setOnClickListener(this);
		falseMessage_layout.setOnClickListener(this);
		others_layout.setOnClickListener(this);
		reactionary_message_layout.setOnClickListener(this);
	}

	/**
	 * Sends the report only once a reason is chosen. Both callbacks first post message 0, so the
	 * loading view is hidden on the thread that built myHandler whatever the outcome.
	 */
	private void reportContact(String content,String to_cust_id){
		if(spam_type_id == 0){
			QYXApplication.showToast(getResources().getString(R.string.choose_report_type));
		}else{
			loading.setVisibility(View.VISIBLE);
			ContactsHandle.reportFriends(content, to_cust_id,spam_type_id, type, new OnCommonCallBack(){

				@Override
				public void onSuccess(Object result) {
					myHandler.sendEmptyMessage(0);
					ReportFriendsInvokItem.ReportFriendsInvokItemResult results = (ReportFriendsInvokItem.ReportFriendsInvokItemResult)result;
					// Only a zero status shows the server message and closes the screen; any other
					// status just hides the loading view and leaves the form filled for another
					// try.
					if(result!= null &&results.status == 0){
						QYXApplication.showToast(results.msg);
						Utils.hideSoftKeyboard(editText);
						finish();
					}
				}

				@Override
				public void onFailed(String errorMassage) {
					myHandler.sendEmptyMessage(0);					
					QYXApplication.showToast(errorMassage);
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_right_layout:
			String content = editText.getText().toString();
			if((!is_eroticism_selected) && (!is_ad_selected) && (!is_swindle_selected) && (!is_tort_selected) && (!is_others_selected)){
				QYXApplication.showToast(getResources().getString(R.string.the_type_not_null));
				break;
			}else if(TextUtils.isEmpty(content)){
				QYXApplication.showToast(getResources().getString(R.string.the_content_not_null));
				break;
			}
			// falls through
		case R.id.reactionary_message_layout:
			updateSelectedType(1);
			break;
		case R.id.harass_message_layout:
			updateSelectedType(2);
			break;
		case R.id.eroticism_layout:
			updateSelectedType(3);
			break;
		case R.id.false_message_layout:
			updateSelectedType(4);
			break;
		case R.id.ad_layout:
			updateSelectedType(5);
			break;
		case R.id.others_layout:
			updateSelectedType(6);
			break;
		}
	}
	
	/**
	 * Stores the reason number, hides all six check images, then shows the one matching type_id.
	 * With 3, only eroticism_iv stays visible; a number outside 1 to 6 leaves none shown.
	 */
	private void updateSelectedType(int type_id){
		spam_type_id = type_id;
		reactionary_msg_iv.setVisibility(android.view.View.GONE);
		harassMessage_iv.setVisibility(android.view.View.GONE);
		eroticism_iv.setVisibility(android.view.View.GONE);
		falseMessage_iv.setVisibility(android.view.View.GONE);
		ad_iv.setVisibility(android.view.View.GONE);
		others_iv.setVisibility(android.view.View.GONE);
		if(type_id == 1)
			reactionary_msg_iv.setVisibility(android.view.View.VISIBLE);
		else if(type_id == 2)
			harassMessage_iv.setVisibility(android.view.View.VISIBLE);
		else if(type_id == 3)
			eroticism_iv.setVisibility(android.view.View.VISIBLE);
		else if(type_id == 4)
			falseMessage_iv.setVisibility(android.view.View.VISIBLE);
		else if(type_id == 5)
			ad_iv.setVisibility(android.view.View.VISIBLE);
		else if(type_id == 6)
			others_iv.setVisibility(android.view.View.VISIBLE);
	}

	/**
	 * Built with the no-argument constructor while the activity is created, so it handles messages
	 * on the main looper; message 0 hides the loading view if it has been found.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (loading != null) loading.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Hides the keyboard tied to the text field before the screen closes.
		Utils.hideSoftKeyboard(editText);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the addActivity call in onCreate so the application list stops holding this
		// activity once it is destroyed.
		QYXApplication.getInstance_2().removeActivity(this);
		super.onDestroy();
	}
}
