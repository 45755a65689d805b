/*
 * Lists an enterprise's top-level departments. Tapping one opens SubsectorsActivity, and when the
 * is_manager extra is set an add action opens CreateDepartmentsActivity. Both child screens are
 * started with request code 100, and onActivityResult reloads or closes this screen from their
 * result code. The enterprise id and the parent name shown when adding come from the launching
 * intent.
 */
package com.quavatro.yihengim.activity.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;

import java.util.ArrayList;

public class DepartmentsListActivity extends Activity {
	private CompanyHandle mCompanyHandle = new CompanyHandle();

	private ListView listview;

	private View loading;

	private DepartmentsAdapter mDepartmentsAdapter = null;

	/**
	 * 0 when the extra is missing; CreateDepartmentsActivity then refuses to save because it
	 * requires a non-zero entid.
	 */
	private int entid;

	/**
	 * Shown as the superior department when a new top-level department is created.
	 */
	private String superior_department;

	private boolean is_manager = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_layout);
		QYXApplication.getInstance_2().addActivity(this);
		entid = getIntent().getIntExtra("entid", 0);
		superior_department = getIntent().getStringExtra("superior_department");
		is_manager = getIntent().getBooleanExtra("is_manager", false);
		initView();
		initListener();
		getData();
	}

	private void initView() {
		TextView title_tv = (TextView) findViewById(R.id.title_textview);
		title_tv.setText(R.string.department_manager);
		loading = findViewById(R.id.loading);
		listview = (ListView) findViewById(R.id.listview);
		// Only managers get the add action; for others the right-hand title area stays at its
		// layout visibility.
		if (is_manager) {
			((TextView) findViewById(R.id.title_right_tv))
			        .setText(R.string.add);
			findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		}
	}

	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(
		        new View.OnClickListener() {

			        @Override
			        public void onClick(View v) {
				        Intent intent = new Intent(DepartmentsListActivity.this,
				                CreateDepartmentsActivity.class);
				        // A fresh entity with pid 0 and departid 0 makes CreateDepartmentsActivity
				        // create a top-level department; is_manager is not passed, so that screen
				        // opens in add mode.
				        DepartmentEntity mDepartmentEntity = new DepartmentEntity();
				        mDepartmentEntity.entid = entid;
				        mDepartmentEntity.pid = 0;
				        mDepartmentEntity.pdepartname = superior_department;
				        intent.putExtra("departmentEntity", mDepartmentEntity);
				        startActivityForResult(intent, 100);
			        }
		        });
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			        int position, long id) {
				DepartmentEntity mDepart = (DepartmentEntity) parent
				        .getAdapter().getItem(position);
				if (mDepart != null) {
					Intent intent = new Intent(DepartmentsListActivity.this,
					        SubsectorsActivity.class);
					intent.putExtra("departmentEntity", mDepart);
					intent.putExtra("is_manager", is_manager);
					startActivityForResult(intent, 100);
				}
			}
		});
	}

	private void getData() {
		loading.setVisibility(View.VISIBLE);
		// Parent id 0 asks for the top-level departments of entid. Whatever list arrives is shown,
		// and a null list gives an empty view because DepartmentsAdapter.getCount treats it as
		// size 0.
		mCompanyHandle.getDepartByPidList(0, entid,
		        new CompanyHandle.IGetDepartListResult() {

			        @Override
			        public void onGetDepartResult(int status, String msg,
			                ArrayList<DepartmentEntity> arrayList) {
				        loading.setVisibility(View.GONE);
				        // A new adapter is built on every load, so a reload after onActivityResult
				        // replaces the old rows instead of merging; choose mode is off here.
				        mDepartmentsAdapter = new DepartmentsAdapter(DepartmentsListActivity.this, arrayList,
		                        false);
				        listview.setAdapter(mDepartmentsAdapter);
			        }
		        });
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK means something changed, and 3 (from SubsectorsActivity) that the department
		// was deleted, so the list reloads. Result 2 closes this screen as well.
		if (requestCode == 100 && (resultCode == RESULT_OK || resultCode == 3)) {
			getData();
		} else if (requestCode == 100 && resultCode == 2) {
			finish();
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
