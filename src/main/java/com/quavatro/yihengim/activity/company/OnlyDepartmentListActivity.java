/*
 * Lists the top-level departments of an enterprise as the first step in choosing employees.
 * Tapping a department opens ChooseEmployeeActivity for it with request code 100. When that screen
 * returns OK with data, its "arraylist" extra of employees becomes this activity's own result and
 * the activity finishes, handing the selection to its caller. The activity registers with the
 * application in onCreate and removes itself in onDestroy.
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
import com.quavatro.yihengim.activity.company.CompanyHandle.IGetDepartListResult;

import java.util.ArrayList;

/**
 * 部门列表页
 */
public class OnlyDepartmentListActivity extends BaseActivity {
	private CompanyHandle mCompanyHandle = new CompanyHandle();
	private DepartmentsAdapter mDepartmentsAdapter = null;
	private View loading;
	private ListView listview;
	private int entid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_layout);
		QYXApplication.getInstance_2().addActivity(this);
		// Defaults to 0 when the caller passes no enterprise id.
		entid = getIntent().getIntExtra("entid", 0);
		initView();
		initListener();
		// Must run after initView, because the request and its callback use the loading and
		// listview fields that initView assigns.
		getData();
	}

	@Override
	protected void initView() {
		((TextView)findViewById(R.id.title_textview)).setText(R.string.department);
		loading = findViewById(R.id.loading);
		listview = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The whole department entity is passed as an extra, so the next screen receives
				// its ids directly.
				DepartmentEntity departmentEntity = (DepartmentEntity) parent.getAdapter().getItem(position);
				if (departmentEntity!=null) {
					Intent intent = new Intent(OnlyDepartmentListActivity.this, ChooseEmployeeActivity.class);
					intent.putExtra("departmentEntity", departmentEntity);
					startActivityForResult(intent, 100);
				}
			}
		});
	}
	
	private void getData() {
		loading.setVisibility(View.VISIBLE);
		// Parent id 0 requests the top level of the enterprise.
		mCompanyHandle.getDepartByPidList(0, entid, new IGetDepartListResult() {
			
			@Override
			public void onGetDepartResult(int status, String msg,
					ArrayList<DepartmentEntity> arrayList) {
				loading.setVisibility(View.GONE);
				// Unlike the picker screen, the adapter is built for every reply, whatever the
				// status, with the list exactly as returned.
				mDepartmentsAdapter = new DepartmentsAdapter(OnlyDepartmentListActivity.this, arrayList, false);
				listview.setAdapter(mDepartmentsAdapter);
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==100&&resultCode==Activity.RESULT_OK) {
			// An OK result that carries no Intent leaves this screen open instead of finishing.
			if (data!=null) {
				// The unchecked cast is what the SuppressWarnings covers. The list is handed to
				// the caller under the same key it arrived with.
				ArrayList<EmployeeEntity> arraylist = (ArrayList<EmployeeEntity>) data.getSerializableExtra("arraylist");
				Intent intent = new Intent();
				intent.putExtra("arraylist", arraylist);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}	
		}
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
