/*
 * Lets the user pick employees from one department, passed in as the "departmentEntity" extra, and
 * hands the picks back to whoever started this screen. On create it makes two separate
 * CompanyHandle requests, one for the department's sub-departments and one for its employees, and
 * fills one list with each. Tapping a sub-department opens another instance of this screen for
 * that department with request code 101, so screens stack one per level. Confirming on any level
 * returns that level's ticked employees under "arraylist", and each parent level passes the same
 * list up and closes.
 */
package com.quavatro.yihengim.activity.company;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelvalor.android.weight.view.MyListView;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;

import java.util.ArrayList;

public class ChooseEmployeeActivity extends BaseActivity {
	private MyListView department_listview, employee_listview;
	private DepartmentsAdapter mDepartmentsAdapter = null;
	private ChooseEmployeeAdapter mEmployeeAdapter = null;
	private CompanyHandle mCompanyHandle = new CompanyHandle();
	private DepartmentEntity departmentEntity = null;
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.subsectors_layout);
		departmentEntity = (DepartmentEntity) getIntent().getSerializableExtra(
				"departmentEntity");
		initView();
		initListener();
		// The spinner is shown before both requests start and either callback hides it, so it
		// disappears when the first of the two answers arrives, not when both have.
		loading.setVisibility(View.VISIBLE);
		getdata();
		getCustByDepart();
	}

	/**
	 * Sets an adapter on the sub-department list only for result code 0 with a non-empty list; on
	 * failure or an empty answer the list gets no adapter and shows nothing.
	 */
	private void getdata() {
		mCompanyHandle.getDepartByPidList(departmentEntity.departid,
				departmentEntity.entid,
				new CompanyHandle.IGetDepartListResult() {

					public void onGetDepartResult(int resultCode, String resultMsg,
							ArrayList<DepartmentEntity> arrayList) {
						loading.setVisibility(View.GONE);
						if (resultCode == 0) {
							if (arrayList != null && arrayList.size() > 0) {
								mDepartmentsAdapter = new DepartmentsAdapter(
										ChooseEmployeeActivity.this, arrayList, false);
								department_listview.setAdapter(mDepartmentsAdapter);
							}
						}
					}
				});
	}

	/**
	 * Unlike getdata, the result code is not checked and any non-empty user list is shown; when
	 * none comes back mEmployeeAdapter stays null, which makes the confirm button do nothing.
	 */
	private void getCustByDepart() {
		mCompanyHandle.getCustbyDepart(departmentEntity.departid,
				departmentEntity.entid, new CompanyHandle.IGetCustByDepartListener() {

					public void onGetCustByDepartResult(int resultCode,	String resultMsg,
							ArrayList<EmployeeEntity> userlist) {
						loading.setVisibility(View.GONE);
						if (userlist != null && userlist.size() > 0) {
							mEmployeeAdapter = new ChooseEmployeeAdapter(ChooseEmployeeActivity.this,	userlist);
							employee_listview.setAdapter(mEmployeeAdapter);
						}
					}
				});
	}

	/**
	 * No result is set here, so the caller's onActivityResult gets RESULT_CANCELED, forwards
	 * nothing and stays open.
	 */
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

	/**
	 * title_right_layout acts as the confirm button, labelled with R.string.sure; the department
	 * name replaces the title only when an entity was passed.
	 */
	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_right_tv)).setText(R.string.sure);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		loading = findViewById(R.id.loading);
		TextView title = (TextView) findViewById(R.id.title_textview);
		employee_listview = ((MyListView) findViewById(R.id.employee_listview));
		department_listview = ((MyListView) findViewById(R.id.department_listview));
		if (departmentEntity != null) {
			title.setText(departmentEntity.departname);
		}
	}

	@Override
	protected void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						finish();
					}
				});
		
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// getSelectedUser never returns null, so an empty list is sent back when nothing
				// is ticked; with no employees loaded the tap does nothing.
				if (mEmployeeAdapter != null) {
					ArrayList<EmployeeEntity> arraylist = mEmployeeAdapter.getSelectedUser();
					if (arraylist != null) {
						Intent intent = new Intent();
						intent.putExtra("arraylist", arraylist);
						setResult(RESULT_OK, intent);
						 finish();
					}
				} 
			}
		});
		
		department_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						DepartmentEntity mDepartmentEntity = (DepartmentEntity) parent
								.getAdapter().getItem(position);
						if (mDepartmentEntity != null) {
							Intent intent = new Intent(ChooseEmployeeActivity.this,
									ChooseEmployeeActivity.class);
							intent.putExtra("departmentEntity", mDepartmentEntity);
							// The child hands its picks back through onActivityResult under this
							// same request code.
							startActivityForResult(intent, 101);
						}
					}
				});
		employee_listview
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				EmployeeEntity mEmployeeEntity = (EmployeeEntity) parent
						.getAdapter().getItem(position);
				if (mEmployeeEntity != null) {
					// The tick is toggled by custid rather than by position.
					mEmployeeAdapter.setSelected(mEmployeeEntity.custid);
				}
			}
		});
	}
	
	/**
	 * Forwards the child's list unchanged and closes, so a confirm three levels down unwinds every
	 * level back to the first caller; ticks made on the parent levels are not added to that list.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 101 && resultCode == RESULT_OK) {
			ArrayList<EmployeeEntity> arraylist = (ArrayList<EmployeeEntity>) data.getSerializableExtra("arraylist");
			Intent intent = new Intent();
			intent.putExtra("arraylist", arraylist);
			setResult(RESULT_OK, intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
