/*
 * Screen for adding an employee to a company department, or editing or removing one. The launching
 * intent supplies the company and department ids. For editing it also carries an EmployeeEntity,
 * whose custid switches save from addEmployee to updateEmployee and reveals the delete button.
 * Each action goes through CompanyHandle with the loading view shown. A status of 0 returns
 * RESULT_OK to the caller and closes the screen; any other status shows the server's message. Name
 * and phone can also be filled from a contact picked in ChooseContactsActivity.
 */
package com.quavatro.yihengim.activity.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.utilities.Utils;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.contacts.ChooseContactsActivity;

public class AddEmployeeActivity extends Activity{

	private TextView department_tv;
	private EditText position_et,phone_number_et,name_et;
	private View loading;
	private Button delete_employee_btn;
	/**
	 * Both default to 0 unless the intent carries entid, and they are passed unchanged to every
	 * CompanyHandle call.
	 */
	private int entid,departid;
	private CompanyHandle mCompanyHandle = new CompanyHandle();
	private String custid;//所选用户的custid 修改或删除传入
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with the application here and removed again in onDestroy.
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.activity_add_employee_layout);

		// initView must run before the intent is read: it assigns the views filled below and sets
		// the add title, which the edit branch then replaces.
		initView();
		// initListener also depends on initView, because it attaches a listener to
		// delete_employee_btn.
		initListener();

		if(getIntent()!=null&&getIntent().hasExtra("entid")){
			entid = getIntent().getIntExtra("entid", 0);
			departid = getIntent().getIntExtra("departid", 0);
			String superior_department = getIntent().getStringExtra("superior_department");
			if(!TextUtils.isEmpty(superior_department)){
				department_tv.setText(superior_department);
			}
		}

		if(getIntent()!=null&&getIntent().hasExtra("employeeEntity")){
			EmployeeEntity employeeEntity = (EmployeeEntity) getIntent().getSerializableExtra("employeeEntity");
			if(employeeEntity!=null){
				custid = employeeEntity.custid;
				((TextView)findViewById(R.id.title_textview)).setText(R.string.edit_employee);
				position_et.setText(employeeEntity.position);//职位
				phone_number_et.setText(employeeEntity.mobile);//手机号
				name_et.setText(employeeEntity.nickname);//名字
				delete_employee_btn.setVisibility(View.VISIBLE);
				// The phone number cannot be changed when editing, because updateEmployee sends
				// only name and position.
				phone_number_et.setEnabled(false);
			}
		}
	}

	private void initView() {
		((TextView)findViewById(R.id.title_textview)).setText(R.string.add_employee);//标题

		department_tv = (TextView) findViewById(R.id.department_tv);//选择部门
		position_et = (EditText) findViewById(R.id.position_et);//职位
		phone_number_et = (EditText) findViewById(R.id.phone_number_et);//号码
		name_et = (EditText) findViewById(R.id.name_et);//姓名

		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.title_right_tv)).setText(R.string.save);

		loading = findViewById(R.id.loading);

		delete_employee_btn = (Button) findViewById(R.id.delete_employee_btn);//删除
	}

	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {//保存
			@Override
			public void onClick(View v) {
				String name = name_et.getText().toString();
				String phone = phone_number_et.getText().toString();
				String position = position_et.getText().toString();
				// An empty name or phone ends the save silently, with no message; position may be
				// empty.
				if(TextUtils.isEmpty(name)){
					return;
				}
				if(TextUtils.isEmpty(phone)){
					return;
				}
				// A non-empty custid means an existing employee is being edited, and the phone
				// read above is then not sent.
				if(!TextUtils.isEmpty(custid)){
					updateEmployee(name, position);
				}else{
					addEmployee(phone, name, position);
				}
			}
		});

		findViewById(R.id.choose_contacts_iv).setOnClickListener(new View.OnClickListener() {//通讯录
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddEmployeeActivity.this, ChooseContactsActivity.class);
				intent.putExtra("isChooseCrad", true);
				// Request code 100 is matched in onActivityResult to pick up the chosen contact.
				startActivityForResult(intent, 100);
			}
		});

		delete_employee_btn.setOnClickListener(new View.OnClickListener() {//删除
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(custid)){
					deleteEmployee(custid);
				}
			}
		});
	}

	private void addEmployee(String mobile,String nickname,String position) {
		loading.setVisibility(View.VISIBLE);
		mCompanyHandle.addEmployee(departid, entid, mobile, nickname, position, new CompanyHandle.ICompanyResultListener() {
			@Override
			public void onResult(int status, String msg) {
				loading.setVisibility(View.GONE);
				// Only a status of 0 counts as success. On failure the screen stays open and shows
				// msg when it is non-empty.
				if(status == 0){
					setResult(RESULT_OK);
					Utils.hideSoftKeyboard(name_et);
					finish();
				}else{
					if(!TextUtils.isEmpty(msg)){
						QYXApplication.showToast(msg);
					}
				}
			}
		});
	}

	private void updateEmployee(String nickname,String position) {
		loading.setVisibility(View.VISIBLE);
		mCompanyHandle.updateEmployee(custid, departid, entid, position, nickname, new CompanyHandle.ICompanyResultListener() {
			@Override
			public void onResult(int status, String msg) {
				loading.setVisibility(View.GONE);
				if(status == 0){
					setResult(RESULT_OK);
					Utils.hideSoftKeyboard(name_et);
					finish();
				}else{
					if(!TextUtils.isEmpty(msg)){
						QYXApplication.showToast(msg);
					}
				}
			}
		});
	}

	/**
	 * Deletes the employee by custid from the current company and department. Unlike add and
	 * update, it returns RESULT_OK without hiding the keyboard.
	 */
	private void deleteEmployee(String custids) {
		loading.setVisibility(View.VISIBLE);
		mCompanyHandle.deleteEmployee(entid, departid, custids, new CompanyHandle.ICompanyResultListener() {
			@Override
			public void onResult(int status, String msg) {
				loading.setVisibility(View.GONE);
				if(status == 0){
					setResult(RESULT_OK);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==100&&resultCode==Activity.RESULT_OK){
			FriendEntity friendEntity = (FriendEntity) data.getSerializableExtra("selectedUser");
			// The contact's name replaces the typed name only when it is non-empty, while its
			// mobile is written whenever the entity exists. The keyboard then opens on the phone
			// field.
			if(friendEntity!=null&&!TextUtils.isEmpty(friendEntity.nick_name)){
				name_et.setText(friendEntity.nick_name);
			}
			if(friendEntity!=null){
				phone_number_et.setText(friendEntity.mobile);
			}
			Utils.showSoftKeyboard(phone_number_et);
		}
		super.onActivityResult(requestCode, resultCode, data);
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
