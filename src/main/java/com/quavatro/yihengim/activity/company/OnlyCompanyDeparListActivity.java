/*
 * Department picker that lists the child departments of one department and lets the user choose a
 * leaf. Tapping a non-leaf opens another instance of this activity one level deeper, for a result.
 * Tapping a leaf marks it in the adapter, and the confirm button returns that department's
 * departId and departName. When a deeper level returns a choice, onActivityResult repeats the same
 * extras as this level's own result and finishes. A pick made at any depth therefore passes up
 * through every open level to the original caller.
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
import com.quavatro.yihengim.activity.company.CompanyHandle.IGetDepartListResult;

import java.util.ArrayList;

/**
 * 公司部门选择列表页
 */
public class OnlyCompanyDeparListActivity extends Activity {
	private ListView listView;
	private View loading;
	private CompanyHandle mCompanyHandle = new CompanyHandle();
	private DepartmentsAdapter mDepartmentsAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.activity_list_layout);
		initView();
		initListener();
		// Both default to 0 when absent, and departid is sent as the parent id of the departments
		// to list.
		int departid = getIntent().getIntExtra("departid", 0);
		int entid = getIntent().getIntExtra("entid", 0);
		getData(departid, entid);
	}

	private void initView() {
		((TextView)findViewById(R.id.title_textview)).setText(R.string.choose_department);
		listView= (ListView) findViewById(R.id.listview);
		loading = findViewById(R.id.loading);
		
		((TextView)findViewById(R.id.title_right_tv)).setText(R.string.sure);
		// Makes the confirm action in the title bar visible, which the click handler below relies
		// on.
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
	}
	
	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter stays null until a non-empty list arrives. Confirm does nothing
				// before that, or while no leaf is marked.
				if (mDepartmentsAdapter!=null) {
					DepartmentEntity mDepartmentEntity = mDepartmentsAdapter.getSelectedDepart();
					if (mDepartmentEntity!=null) {
						Intent intent = new Intent();
						intent.putExtra("departId", mDepartmentEntity.departid);
						intent.putExtra("departName", mDepartmentEntity.departname);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DepartmentEntity mDepartmentEntity = (DepartmentEntity) parent.getAdapter().getItem(position);
				if (mDepartmentEntity!=null) {
					// isleaf 0 marks a department with children. For example, an entry with
					// departid 7 opens a new level that lists the children of 7 in the same
					// enterprise.
					if (mDepartmentEntity.isleaf==0) {//非叶子
						Intent intent = new Intent(OnlyCompanyDeparListActivity.this, OnlyCompanyDeparListActivity.class);
						intent.putExtra("entid", mDepartmentEntity.entid);
						intent.putExtra("departid", mDepartmentEntity.departid);
						// Request code 100 is the one onActivityResult checks before passing the
						// choice up.
						startActivityForResult(intent, 100);
					}else{
						// The tapped item came from this adapter, so mDepartmentsAdapter is set by
						// the time a row can be clicked.
						mDepartmentsAdapter.updateSelectedDepart(mDepartmentEntity);
					}
				}
			}
		});
	}

	private void getData(int departid, int entid){
		loading.setVisibility(View.VISIBLE);
		mCompanyHandle.getDepartByPidList(departid, entid, new IGetDepartListResult() {
			
			@Override
			public void onGetDepartResult(int status, String msg,
					ArrayList<DepartmentEntity> arrayList) {
				loading.setVisibility(View.GONE);
				// On a non-zero status or an empty reply no adapter is set, which leaves the list
				// blank and the confirm button inert.
				if (status==0&&arrayList!=null&&arrayList.size()>0) {
					mDepartmentsAdapter = new DepartmentsAdapter(OnlyCompanyDeparListActivity.this, arrayList, true);
					listView.setAdapter(mDepartmentsAdapter);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Leaving a deeper level with back gives RESULT_CANCELED, so this level stays open and the
		// user can choose again.
		if (requestCode==100&&resultCode==Activity.RESULT_OK) {
			// These keys must match the ones the confirm handler writes, because the same pair is
			// handed up from level to level.
			int departid = data.getIntExtra("departId", 0);
			String departName = data.getStringExtra("departName");
			
			Intent intent = new Intent();
			intent.putExtra("departId", departid);
			intent.putExtra("departName", departName);
			setResult(Activity.RESULT_OK, intent);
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
