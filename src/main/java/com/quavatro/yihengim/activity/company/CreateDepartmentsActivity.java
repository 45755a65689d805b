/*
 * Lets a user add a department under a parent, or rename and delete an existing one, depending on
 * the is_manager extra. The DepartmentEntity extra supplies entid, pid, departid and the names
 * shown. The save action sends either a create or an update through CompanyHandle, and the delete
 * button asks for confirmation first. Each request shows the loading view until its callback. On
 * status 0 it sets a result for the caller and finishes; otherwise it toasts the server message
 * and stays open.
 */
package com.quavatro.yihengim.activity.company;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvalor.android.utilities.Utils;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.callback.IOnBottomDialogListener;
import com.quavatro.yihengim.widget.DialogUtility;

/**
 * 创建、删除、修改部门
 */
public class CreateDepartmentsActivity extends Activity {
	/**
	 * Received from the launching screen; its ids drive every request, and its names prefill the
	 * superior-department label and the name field.
	 */
	private DepartmentEntity departmentEntity = null;
	private CompanyHandle mCompanyHandle = new CompanyHandle();
	private TextView superior_department_tv;
	private EditText department_name_et;
	private View loading;
	private Button delete_department_btn;
	/**
	 * False means add mode; true switches the title, reveals the delete button and makes save send
	 * an update.
	 */
	private boolean is_manager = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with the application instance here and removed again in onDestroy.
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.activity_create_department_layout);
		departmentEntity = (DepartmentEntity) getIntent()
		        .getSerializableExtra("departmentEntity");
		is_manager = getIntent().getBooleanExtra("is_manager", false);
		// initView must run before initListener, because the delete listener is set on
		// delete_department_btn, which initView looks up.
		initView();
		initListener();
		Utils.showSoftKeyboard(department_name_et);
		if (departmentEntity != null
		        && !TextUtils.isEmpty(departmentEntity.pdepartname)) {
			superior_department_tv.setText(departmentEntity.pdepartname);
		}
		if (!TextUtils.isEmpty(departmentEntity.departname))
			department_name_et.setText(departmentEntity.departname);
	}

	private void initView() {
		TextView title_tv = (TextView) findViewById(R.id.title_textview);
		title_tv.setText(R.string.add_department);
		superior_department_tv = (TextView) findViewById(R.id.superior_department_tv);
		department_name_et = (EditText) findViewById(R.id.department_name_et);
		loading = findViewById(R.id.loading);
		((TextView) findViewById(R.id.title_right_tv))
		        .setText(R.string.save);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		delete_department_btn = (Button) findViewById(R.id.delete_department_btn);
		// Managers edit an existing department, so the default add title is replaced and delete is
		// offered; in add mode the button keeps its layout visibility.
		if (is_manager) {
			((TextView) findViewById(R.id.title_textview))
			        .setText(R.string.edit_department);
			delete_department_btn.setVisibility(View.VISIBLE);
		}
	}

	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.hideSoftKeyboard(department_name_et);
				finish();
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(
		        new View.OnClickListener() {

			        @Override
			        public void onClick(View v) {
				        String departmentName = department_name_et.getText()
				                .toString();
				        // Saving is ignored with no name or no enterprise id; nothing is sent and
				        // the screen stays as it is.
				        if (TextUtils.isEmpty(departmentName)
				                || departmentEntity.entid == 0) {
					        return;
				        }
				        Utils.hideSoftKeyboard(department_name_et);
				        // Mode decides the request: add sends entid, pid and the name, while edit
				        // also sends departid.
				        if (!is_manager) {
					        createDepartment(departmentName);
				        } else {
					        updateDepartment(departmentName);
				        }
			        }
		        });
		delete_department_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A departid of 0 means no existing department was passed in, so there is nothing
				// to delete.
				if (departmentEntity == null || departmentEntity.departid == 0)
					return;
				deleteDepartmentDialog();
			}
		});
	}

	private void deleteDepartmentDialog() {
		Utils.hideSoftKeyboard(department_name_et);
		DialogUtility.showDialog(CreateDepartmentsActivity.this,
		        R.string.delete_department_dialog, R.string.sure, R.string.cancel,
		        true, new IOnBottomDialogListener() {

			        @Override
			        public void onClicked() {
				        deleteDepartment();
			        }
		        });
	}

	/**
	 * 删除部门
	 */
	private void deleteDepartment() {
		// Hidden again in the callback whatever the status, so a failed request does not leave the
		// spinner up.
		loading.setVisibility(View.VISIBLE);
		mCompanyHandle.deleteDepartment(departmentEntity.entid,
		        departmentEntity.departid,
		        new CompanyHandle.ICompanyResultListener() {

			        @Override
			        public void onResult(int status, String msg) {
				        loading.setVisibility(View.GONE);
				        if (status == 0) {
					        // Result 2, rather than RESULT_OK, tells the caller the department is
					        // gone; DepartmentsListActivity finishes itself on 2 instead of
					        // reloading.
					        setResult(2);
					        finish();
				        } else {
					        if (!TextUtils.isEmpty(msg))
						        QYXApplication.showToast(msg);
				        }
			        }
		        });
	}

	/**
	 * 创建部门
	 * 
	 * @param departmentName
	 */
	private void createDepartment(String departmentName) {
		loading.setVisibility(View.VISIBLE);
		mCompanyHandle.createDepartment(departmentEntity.entid,
		        departmentEntity.pid, departmentName,
		        new CompanyHandle.ICompanyResultListener() {

			        @Override
			        public void onResult(int status, String msg) {
				        loading.setVisibility(View.GONE);
				        if (status == 0) {
					        // RESULT_OK makes DepartmentsListActivity reload its list when it
					        // launched this screen with request code 100.
					        setResult(RESULT_OK);
					        finish();
				        } else {
					        if (!TextUtils.isEmpty(msg))
						        QYXApplication.showToast(msg);
				        }
			        }
		        });
	}

	/**
	 * 修改部门
	 * 
	 * @param departname
	 */
	private void updateDepartment(String departname) {
		loading.setVisibility(View.VISIBLE);
		// Argument order differs from createDepartment: departid comes first, then entid and pid.
		mCompanyHandle.updateDepartment(departmentEntity.departid,
		        departmentEntity.entid, departmentEntity.pid, departname,
		        new CompanyHandle.ICompanyResultListener() {

			        @Override
			        public void onResult(int status, String msg) {
				        loading.setVisibility(View.GONE);
				        if (status == 0) {
					        setResult(RESULT_OK);
					        finish();
				        } else {
					        if (!TextUtils.isEmpty(msg))
						        QYXApplication.showToast(msg);
				        }
			        }
		        });
	}

	@Override
	public void onBackPressed() {
		Utils.hideSoftKeyboard(department_name_et);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance_2().removeActivity(this);
		super.onDestroy();
	}
}
