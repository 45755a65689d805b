/*
 * Single-choice employee picker for one department. The department arrives as a serializable
 * extra, and its departid and entid are used to load the department's employees. Their selection
 * flags are cleared before the list goes to EmployeeAdapter. Tapping a row marks that employee by
 * custid in the adapter. The confirm button returns the selected employee under "mEmployeeEntity"
 * with RESULT_OK.
 */
package com.quavatro.yihengim.activity.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.activity.company.CompanyHandle.IGetCustByDepartListener;

import java.util.ArrayList;

/**
 * 员工列表页
 */
public class OnlyEmployeeListActivity extends BaseActivity {
	private ListView employee_listview;
	private CompanyHandle mCompanyHandle = new CompanyHandle();
	private EmployeeAdapter mEmployeeAdapter = null;
	private DepartmentEntity departmentEntity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_layout);
		QYXApplication.getInstance_2().addActivity(this);
		// Without this extra the field stays null, and getCustByDepart would then throw when it
		// reads departid.
		departmentEntity = (DepartmentEntity) getIntent().getSerializableExtra("departmentEntity");
		initView();
		initListener();
		backListener();
		getCustByDepart();
	}

	@Override
	protected void initView() {
		((TextView)findViewById(R.id.title_textview)).setText(R.string.approval_of_people);
		employee_listview = (ListView) findViewById(R.id.listview);
		((TextView)findViewById(R.id.title_right_tv)).setText(R.string.sure);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		// Assigns the inherited loading field, which the request callback hides.
		loading = findViewById(R.id.loading);
	}

	@Override
	protected void initListener() {
		employee_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EmployeeEntity mEmployeeEntity = (EmployeeEntity) parent.getAdapter().getItem(position);
				if (mEmployeeEntity!=null) {
					// Rows exist only after mEmployeeAdapter has been set, so it is non-null here.
					mEmployeeAdapter.setSelected(mEmployeeEntity.custid);
				}
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm does nothing until the list has loaded, or while no employee is
				// selected.
				if (mEmployeeAdapter!=null) {
					EmployeeEntity mEmployeeEntity = mEmployeeAdapter.getSelectedUser();	
					if (mEmployeeEntity!=null) {
						Intent intent = new Intent();
						intent.putExtra("mEmployeeEntity", mEmployeeEntity);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}	
				}
			}
		});
	}
	
	private void getCustByDepart() {
		mCompanyHandle.getCustbyDepart(departmentEntity.departid, departmentEntity.entid,
				new IGetCustByDepartListener() {
					@Override
					public void onGetCustByDepartResult(int status, String msg,
							ArrayList<EmployeeEntity> arrayList) {
						// The indicator is hidden on every reply, failures included.
						loading.setVisibility(View.GONE);
						// Status is not checked: a non-empty list is shown whatever the status. A
						// null or empty list leaves the screen blank and confirm inert.
						if (arrayList==null||arrayList.size()<=0) {
							return;
						}
						int size = arrayList.size();
						for (int i = 0; i < size; i++) {
							// Clears is_selected on every employee, so the list opens with nothing
							// marked regardless of what the reply carried.
							arrayList.get(i).is_selected=0;
						}
						mEmployeeAdapter = new EmployeeAdapter(OnlyEmployeeListActivity.this, arrayList, false);
						employee_listview.setAdapter(mEmployeeAdapter);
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
