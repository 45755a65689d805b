/*
 * Signs a user in with a phone number and password, or with a fixed test account, then starts the
 * push connection and opens the main tab screen. onCreate pre-fills the account from the stored
 * phone number and, when a password was saved, fills it in and turns on the remember option. The
 * login button checks the input locally before calling the login handler. Its callback re-enables
 * the button, hides the spinner through myHandler, and stores or clears the saved password
 * depending on remember_pwd. A rejected login offers a way to recover the password through the
 * register screen.
 */
package com.quavatro.yihengim.activity.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalor.android.utilities.Utils;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.activity.PushServiceConn;
import com.quavatro.yihengim.activity.TabMenuActivity;
import com.quavatro.yihengim.callback.IOnBottomDialogListener;
import com.quavatro.yihengim.entities.QYXUserEntity;
import com.quavatro.yihengim.widget.BottomDialog;
import com.quavatro.yihengim.widget.MyDialog;

public class LoginActivity extends BaseActivity {
	private EditText account_edit;
	private EditText pwd_edit;
	private Button login_btn;
	private LinearLayout forget_pwd_layout;
	private View loading;
	private LoginAndRegisterHandle loginAndRegisterHandle = new LoginAndRegisterHandle();
	private ImageView remember_pwd_iv;
	
	/**
	 * 0 means do not remember and 1 means remember; updateRememberPwd shows it in the check icon,
	 * and the login callback reads it to save or clear the password.
	 */
	private int remember_pwd = 0;
	 /**
	  * Created on the activity's main thread, so message 0 hides the loading view on that thread
	  * whatever thread the login callback arrives on.
	  */
	 private Handler myHandler = new Handler(new Handler.Callback() {
	        @Override
	        public boolean handleMessage(final Message msg) {
	            if (msg.what == 0) {
	            	if(loading != null){
	            		loading.setVisibility(View.GONE);
	            	}
	            }
	            return false;
	        }
	    });
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.activity_login_layout);
		initView();
		initListener();
		String phoneNum = QYXApplication.getUserMobilePhone();
		if(!TextUtils.isEmpty(phoneNum)){
			account_edit.setText(phoneNum);
			// Puts the cursor after the pre-filled number so typing continues from its end.
			account_edit.setSelection(phoneNum.length());
		}
		String pwd =QYXApplication.config.getLoginPwd();
		if(!TextUtils.isEmpty(pwd)){
			pwd_edit.setText(pwd);
			remember_pwd = 1;
			updateRememberPwd();
		}
	}
	
	@Override
	protected void initView() {
		loading = findViewById(R.id.loading);
		((TextView)findViewById(R.id.title_textview)).setText(getResources().getString(R.string.login));
		account_edit =	(EditText)findViewById(R.id.account_edit);
		pwd_edit = (EditText)findViewById(R.id.pwd_edit);
		login_btn = (Button)findViewById(R.id.login_btn);
		findViewById(R.id.back_layout).setVisibility(View.GONE);
		forget_pwd_layout = (LinearLayout)findViewById(R.id.forget_pwd_layout);
		remember_pwd_iv = (ImageView)findViewById(R.id.remember_pwd_iv);
				
	}

	@Override
	protected void initListener() {
		findViewById(R.id.register_tv).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
				startActivity(intent);
			}
		});
	
		findViewById(R.id.other_login_tv).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Passing true marks the test account, so its password is never written to the
				// saved login password; this path also skips the local input checks.
				login("00000000000", "TEST_ACCOUNT_PASSWORD", true);
			}
			
		});
		
		findViewById(R.id.remember_pwd_layout).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(remember_pwd == 0){
					remember_pwd = 1;
				}else{
					remember_pwd = 0;
				}
				updateRememberPwd();
			}
			
		});
		login_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first failure, each with its own toast:
				// network, empty fields, blank password, multi-byte characters, whitespace, then
				// length.
				boolean is_have_network = Utils.isNetworkConnected(QYXApplication.getAppContext());
				if(!is_have_network){
					QYXApplication.showToast(R.string.no_network);
					return;
				}
				String account = account_edit.getText().toString();
				String pwd = pwd_edit.getText().toString();
				if(TextUtils.isEmpty(account)||TextUtils.isEmpty(pwd)){
					QYXApplication.showToast(getResources().getString(R.string.phone_and_pwd_not_null));
					return;
				}
				if(TextUtils.isEmpty(pwd.trim())){
					QYXApplication.showToast(getResources().getString(R.string.pwd_not_null));
					return;
				}
				// Under Android's UTF-8 default charset, any character outside ASCII takes more
				// than one byte, e.g. a four-character password with one Chinese character gives 6
				// bytes and is refused.
				if(pwd.getBytes().length != pwd.length()){
					QYXApplication.showToast(getResources().getString(R.string.pwd_can_not_contain_chinese_characters));
					return;
				}
				// Matches when the password is a single whitespace character or contains
				// whitespace anywhere.
				boolean mat=pwd.matches("^(\\s|.*\\s+.*)$");
		        if(mat){
		        	QYXApplication.showToast(getResources().getString(R.string.pwd_can_not_contain_space));
		        	return;
		        }
				if(!checkPwdLength(pwd)){
					QYXApplication.showToast(getResources().getString(R.string.pwd_length));
					return;
				}
				login(account, pwd, false);
				hideSoftKeyboard();
			}
			
		});
		forget_pwd_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				forgetPwdDialog();
			}
			
		});
		
	}
	
	private void updateRememberPwd(){
		if(remember_pwd == 0){
			remember_pwd_iv.setImageResource(R.drawable.icon_uncheck);
		}else{
			remember_pwd_iv.setImageResource(R.drawable.icon_checked);
		}
	}
	
	private void login(final String account,final String pwd,final boolean isTestAccount){
		loading.setVisibility(View.VISIBLE);
		// Stays disabled until the callback returns, so repeated taps cannot start overlapping
		// login requests.
		login_btn.setEnabled(false);
		loginAndRegisterHandle.loginApp(account, pwd, isTestAccount, new LoginAndRegisterHandle.ILoginResultListener() {
			@Override
			public void onLoginResult(int status, String msg,
					QYXUserEntity mQyxUserEntity) {
				login_btn.setEnabled(true);
				myHandler.sendEmptyMessage(0);
				if (status == 0) {
					// A successful call still needs a user whose status is 0 or 1; any other
					// status or a missing user shows the server message, if there is one, and
					// stays on this screen.
					if(mQyxUserEntity!=null&&(mQyxUserEntity.status==1||mQyxUserEntity.status==0)){
						if(remember_pwd == 1){
							if(!isTestAccount){//非测试帐号
								QYXApplication.config.setLoginPwd(pwd);
							}
						}else{
							// Turning remember off clears any previously stored password, so the
							// next launch starts with an empty password field.
							QYXApplication.config.setLoginPwd("");
						}
						startChat();
					}else{
						if(!TextUtils.isEmpty(msg)){
							QYXApplication.showToast(msg);
						}
					}
				}else{
					// Any non-zero call status is treated as a wrong password and leads to the
					// recovery dialog.
					pwdErrorDialog();
				}
				
				
			}
		});
	}
	//忘记密码提示
	private void forgetPwdDialog(){
		BottomDialog.showBottomDialog(LoginActivity.this, getResources().getString(R.string.found_pwd_by_phone),null, getResources().getString(R.string.cancel),getResources().getColor(R.color.the_main_color_selected), new IOnBottomDialogListener() {
			@Override
			public void onClicked() {
				// The register screen with is_register set to false is used to recover the
				// password by phone.
				Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
				intent.putExtra("is_register", false);
				startActivity(intent);
			}

		},null);
		
	}
	
	private void pwdErrorDialog(){
       MyDialog.Builder alertDialog = new MyDialog.Builder(this);
       alertDialog.setMessage(getResources().getString(R.string.pwd_error));
       alertDialog.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	        	   dialog.dismiss();
	           }
       });
       alertDialog.setNegativeButton(getResources().getString(R.string.forget_pwd), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	        	   dialog.dismiss();
	        	   forgetPwdDialog();
	           }
      });
      alertDialog.create().show();
       
   }
	
	private void hideSoftKeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pwd_edit.getWindowToken(), 0);
		 try {
			 Thread.sleep(20);
		 } catch (InterruptedException e) {
			 e.printStackTrace();
		 }
	}
	
	private boolean checkPwdLength(String pwd){
		// Inclusive bounds: 6 and 16 characters pass, 5 or 17 fail.
		if(pwd.length() >=6 &&pwd.length() <= 16){
			return true; 
		}else{
			return false;
		}
		
	}
	
	private void startChat(){
		PushServiceConn.getInstance(this).startConn();
		Intent intent = new Intent(this,TabMenuActivity.class);
		startActivity(intent);
		// Finishing removes the login screen, so pressing back on the main tabs does not return
		// here.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Pairs with addActivity in onCreate so the application's activity list does not keep this
		// destroyed screen.
		QYXApplication.getInstance_2().removeActivity(this); 
		super.onDestroy();
	}
	
}
