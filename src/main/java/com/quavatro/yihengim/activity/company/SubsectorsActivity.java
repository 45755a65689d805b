/*
 * Shows one company department: its child departments and its employees, loaded by two separate
 * CompanyHandle requests started in onCreate. The department comes from the "departmentEntity"
 * extra, and the "is_manager" flag decides whether the manager actions appear and whether tapping
 * an employee opens an editor or a profile. Every screen started for a result uses request code
 * 100, and onActivityResult either reloads both lists or closes this screen. The has_department
 * and has_employee flags are shared by both callbacks, so checkStatus shows the empty view only
 * when both lists came back empty.
 */
package com.quavatro.yihengim.activity.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalor.android.weight.view.MyListView;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.contacts.UserDetailActivity;
import com.quavatro.yihengim.activity.personl.MeDetailActivity;

import java.util.ArrayList;

public class SubsectorsActivity extends Activity {

	private DepartmentsAdapter mDepartmentsAdapter = null;
	private EmployeeAdapter mEmployeeAdapter = null;
	private MyListView employee_listview;
	private MyListView department_listview;
	private LinearLayout bottom_layout;
	private LinearLayout no_employee_layout;

	private CompanyHandle mCompanyHandle = new CompanyHandle();
	private DepartmentEntity departmentEntity = null;
	private boolean is_manager = false;

	/**
	 * Both flags start true so that checkStatus, run after whichever request answers first, does
	 * not show the empty layout before the other list has reported.
	 */
	private boolean has_department = true;
	private boolean has_employee = true;

	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the application's activity list; onDestroy removes it again,
		// so the two calls stay paired.
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.subsectors_layout);
		// The loaders and the click handlers read this entity's fields directly, so callers must
		// supply this extra.
		departmentEntity = (DepartmentEntity) getIntent().getSerializableExtra("departmentEntity");
		is_manager = getIntent().getBooleanExtra("is_manager", false);
		initView();
		initListener();
		// The spinner shown here is hidden by whichever of the two callbacks answers first, not by
		// the last one.
		loading.setVisibility(View.VISIBLE);
		getdata();
		getCustByDepart();
	}

	protected void initView() {
		loading = findViewById(R.id.loading);
		TextView title = (TextView) findViewById(R.id.title_textview);
		employee_listview = (MyListView) findViewById(R.id.employee_listview);
		department_listview = (MyListView) findViewById(R.id.department_listview);
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		no_employee_layout = (LinearLayout) findViewById(R.id.no_employee_layout);
		if (departmentEntity != null) {
			title.setText(departmentEntity.departname);
		}
		// The manager actions in bottom_layout are only ever made visible here; nothing in this
		// screen hides them again.
		if (is_manager) {
			bottom_layout.setVisibility(View.VISIBLE);
		}
	}

	protected void initListener() {
		// 返回
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 管理员添加员工
		findViewById(R.id.add_employee_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SubsectorsActivity.this, AddEmployeeActivity.class);
				intent.putExtra("entid", departmentEntity.entid);
				intent.putExtra("departid", departmentEntity.departid);
				intent.putExtra("superior_department", departmentEntity.departname);
				startActivityForResult(intent, 100);
			}
		});

		// 创建部门
		findViewById(R.id.add_department_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SubsectorsActivity.this, CreateDepartmentsActivity.class);
				// A fresh entity is passed instead of the current one: this department becomes its
				// parent through pid and pdepartname, so the create screen builds a new child
				// under it.
				DepartmentEntity mDepartmentEntity = new DepartmentEntity();
				mDepartmentEntity.entid = departmentEntity.entid;
				mDepartmentEntity.pid = departmentEntity.departid;
				mDepartmentEntity.pdepartname = departmentEntity.departname;
				intent.putExtra("departmentEntity", mDepartmentEntity);
				startActivityForResult(intent, 100);
			}
		});

		// 设置当前部门信息
		findViewById(R.id.department_manager_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same screen as for creating, but given the current entity and the manager flag,
				// so it edits this department.
				Intent intent = new Intent(SubsectorsActivity.this, CreateDepartmentsActivity.class);
				intent.putExtra("is_manager", is_manager);
				intent.putExtra("departmentEntity", departmentEntity);
				startActivityForResult(intent, 100);
			}
		});

		// 子部门
		department_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DepartmentEntity mDepartmentEntity = (DepartmentEntity) parent
						.getAdapter().getItem(position);
				if (mDepartmentEntity != null) {
					// Opens another instance of this screen for the child and passes the manager
					// flag down, so nested departments keep the same permissions and report back
					// through onActivityResult.
					Intent intent = new Intent(SubsectorsActivity.this, SubsectorsActivity.class);
					intent.putExtra("departmentEntity", mDepartmentEntity);
					intent.putExtra("is_manager", is_manager);
					startActivityForResult(intent, 100);
				}
			}
		});

		// 联系人列表
		employee_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 管理员查看员工信息，添加/编辑信息

				if (is_manager) {
					EmployeeEntity mEmployeeEntity = (EmployeeEntity) parent
							.getAdapter().getItem(position);
					if (mEmployeeEntity != null) {
						Intent intent = new Intent(SubsectorsActivity.this, AddEmployeeActivity.class);
						intent.putExtra("entid", departmentEntity.entid);
						intent.putExtra("departid", departmentEntity.departid);
						intent.putExtra("employeeEntity", mEmployeeEntity);
						intent.putExtra("superior_department", departmentEntity.departname);
						startActivityForResult(intent, 100);
					}
				} else { // 普通员工点击查看详细信息
					EmployeeEntity mEmployeeEntity = (EmployeeEntity) parent
							.getAdapter().getItem(position);
					if (mEmployeeEntity != null) {
						// A row for the signed-in customer opens the personal detail screen; any
						// other row opens the public profile by cust_id, and custid must not be
						// null.
						if (mEmployeeEntity.custid.equals(QYXApplication.getCustId())) {
							Intent intent = new Intent(SubsectorsActivity.this, MeDetailActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(SubsectorsActivity.this, UserDetailActivity.class);
							intent.putExtra("cust_id", mEmployeeEntity.custid);
							startActivity(intent);
						}
					}

				}

			}
		});

	}

	private void getdata() {
		mCompanyHandle.getDepartByPidList(departmentEntity.departid, departmentEntity.entid,
				new CompanyHandle.IGetDepartListResult() {

					@Override
					public void onGetDepartResult(int status, String msg,
							ArrayList<DepartmentEntity> arrayList) {
						loading.setVisibility(View.GONE);
						// Only status 0 touches the list and the empty-state check; on any other
						// status the previous adapter and has_department value remain.
						if (status == 0) { // 成功
							if (arrayList != null && arrayList.size() > 0) {
								has_department = true;
								mDepartmentsAdapter = new DepartmentsAdapter(
										SubsectorsActivity.this, arrayList, false);
								department_listview.setAdapter(mDepartmentsAdapter);
							} else {
								has_department = false;
								department_listview.setAdapter(null);
							}
							checkStatus();
						}
					}
				});
	}

	private void getCustByDepart() {
		mCompanyHandle.getCustbyDepart(departmentEntity.departid,
				departmentEntity.entid, new CompanyHandle.IGetCustByDepartListener() {

					@Override
					public void onGetCustByDepartResult(int status, String msg,
							ArrayList<EmployeeEntity> arrayList) {
						loading.setVisibility(View.GONE);
						// Unlike getdata, status is not checked here: a null or empty list for any
						// reason clears the employees and counts as none.
						if (arrayList != null && arrayList.size() > 0) {
							has_employee = true;
							mEmployeeAdapter = new EmployeeAdapter(
									SubsectorsActivity.this, arrayList, is_manager);
							employee_listview.setAdapter(mEmployeeAdapter);
						} else {
							has_employee = false;
							employee_listview.setAdapter(null);
						}
						checkStatus();
					}
				});
	}

	/**
	 * Example: no departments but three employees gives false and true, so the empty view is
	 * hidden; only false and false shows it.
	 */
	private void checkStatus() {
		if (!has_department && !has_employee) {
			no_employee_layout.setVisibility(View.VISIBLE);
		} else {
			no_employee_layout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK means the child changed data, so both lists are reloaded, this time without
		// showing the spinner.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			getdata();
			getCustByDepart();
		} else if (requestCode == 100 && resultCode == 2) {
			setResult(3);
			finish();
		} else if (requestCode == 100 && resultCode == 3) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Finishing here keeps any result already set, or RESULT_CANCELED if none was set, so a
		// parent neither reloads nor closes on a plain back press.
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		QYXApplication.getInstance_2().removeActivity(this);
		super.onDestroy();
	}
}
