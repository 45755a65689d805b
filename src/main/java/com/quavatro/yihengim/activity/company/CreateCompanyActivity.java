/*
 * Shows one text field for a company name and a save button that submits it through
 * CompanyHandle.createCompany. When started with an entname extra, it prefills the field and, for
 * a nonzero entid extra, switches to the edit title; entid is sent along with the name. Status 0
 * broadcasts ACTION_REFRESH_ORG, hides the keyboard and closes the screen; any other status toasts
 * the message if it is non-empty.
 */
package com.quavatro.yihengim.activity.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvalor.android.utilities.Utils;
import com.quavatro.yihengim.BroadcastAction;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;

public class CreateCompanyActivity extends Activity {

	private EditText edittext;
    private CompanyHandle mCompanyHandle=new CompanyHandle();
    private int entid;//修改公司用到
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_company_layout);
		// Registered with the application's activity list here and removed in onDestroy, so the
		// two calls stay paired.
		QYXApplication.getInstance_2().addActivity(this);
		initView();
		// initView has already run with entid still 0, so the edit title is set here after reading
		// the extras. Without an entid extra, entid stays 0 and entname only prefills the text.
		if(getIntent()!=null&&getIntent().hasExtra("entname")){
			 entid=getIntent().getIntExtra("entid", 0);
			if(entid!=0)
			((TextView)findViewById(R.id.title_textview)).setText(R.string.editor_company);
			String name=getIntent().getStringExtra("entname");
			edittext.setText(name);
			edittext.setSelection(name.length());
		}
		initListener();
		Utils.showSoftKeyboard(edittext);
	}

	private void initView(){
		((TextView)findViewById(R.id.title_textview)).setText(R.string.add_company);
		if(entid!=0)
		((TextView)findViewById(R.id.title_textview)).setText(R.string.editor_company);
		edittext=(EditText)findViewById(R.id.edittext);
		((TextView)findViewById(R.id.title_right_tv)).setText(R.string.save);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
	}
	
	private void initListener(){
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.hideSoftKeyboard(edittext);
				finish();
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String companyName=edittext.getText().toString();
				// Empty input is ignored silently. A whitespace-only name is not empty to
				// TextUtils, so it is still sent.
				if(!TextUtils.isEmpty(companyName)){
					createCompany(companyName);
				}
			}
		});
	}
	private void createCompany(String companyName){
		mCompanyHandle.createCompany(entid,companyName, new CompanyHandle.ICompanyResultListener() {
			
			@Override
			public void onResult(int status, String msg) {
				// Only status 0 counts as success. The -1 that CompanyHandle produces on failures
				// takes the else branch, where an empty message shows nothing.
				if(status==0){
					CreateCompanyActivity.this.sendBroadcast(new Intent(BroadcastAction.ACTION_REFRESH_ORG));//发送刷新广播
					Utils.hideSoftKeyboard(edittext);
					finish();
				}else{
					if(!TextUtils.isEmpty(msg)){
						QYXApplication.showToast(msg);
					}
				}
			}
		});
	}
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		QYXApplication.getInstance_2().removeActivity(this);
		super.onDestroy();
	}
}
