/*
 * Enterprise management screen built from an enterprise id and name passed in the Intent. It
 * offers three actions: opening the department list with the manager flag set, opening the
 * create/edit enterprise screen with the same id and name, and deleting the enterprise after a
 * confirmation dialog. The activity registers itself with the application on create and removes
 * itself on destroy. A successful delete sends ACTION_REFRESH_ORG and closes the screen.
 */
package com.quavatro.yihengim.activity.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.quavatro.yihengim.BroadcastAction;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.company.CompanyHandle.ICompanyResultListener;
import com.quavatro.yihengim.callback.IOnBottomDialogListener;
import com.quavatro.yihengim.widget.DialogUtility;

/**
 * 企业管理界面
 */
public class ManagerCompanyActivity extends Activity {
	private int entid;
	private String entname;
	private CompanyHandle mCompanyHandle = new CompanyHandle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.activity_manager_company_layout);
		// entid falls back to 0 and entname to null when the caller leaves these extras out.
		entid = getIntent().getIntExtra("entid", 0);
		entname = getIntent().getStringExtra("entname");
		initView();
		initListener();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.company_manager);
	}
	
	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.department_manager_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//部门管理
				Intent intent = new Intent(ManagerCompanyActivity.this, DepartmentsListActivity.class);
				// The enterprise name travels under the superior_department key, together with the
				// manager flag and the id.
				intent.putExtra("is_manager", true);
				intent.putExtra("entid", entid);
				intent.putExtra("superior_department", entname);
				startActivity(intent);
			}
		});
		findViewById(R.id.editor_company_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same entid/entname keys this activity reads, so the edit screen
				// receives the values this screen was opened with.
				Intent intent = new Intent(ManagerCompanyActivity.this, CreateCompanyActivity.class);
				intent.putExtra("entid", entid);
				intent.putExtra("entname", entname);
				startActivity(intent);
			}
		});
		findViewById(R.id.delete_company_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCompanyDialog();
			}
		});
	}

	private void deleteCompanyDialog() {
		/**删除企业二次确认*/
		DialogUtility.showDialog(this, R.string.delete_company_dialog,
				R.string.sure, R.string.cancel, true, new IOnBottomDialogListener() {

					@Override
					public void onClicked() {
						// The delete request is sent only from the dialog's confirm callback,
						// never directly from the click.
						mCompanyHandle.deleteCompany(entid,
								new ICompanyResultListener() {

									@Override
									public void onResult(int status, String msg) {
										// Status 0 counts as success: the refresh broadcast is
										// sent before finish. Any other status keeps the screen
										// open and shows the server message, or nothing if that
										// message is empty.
										if (status==0) {
											//发送广播刷新组织架构
											sendBroadcast(new Intent(BroadcastAction.ACTION_REFRESH_ORG));
											finish();
										}else{
											if (!TextUtils.isEmpty(msg)) {
												QYXApplication.showToast(msg);
											}
										}
									}
								});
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
		// Pairs with the addActivity call in onCreate.
		QYXApplication.getInstance_2().removeActivity(this);
		
		super.onDestroy();
	}
}
