/*
 * Lists companies fetched through CompanyHandle and serves two roles set by intent extras. In
 * choose mode, tapping a company returns it to the caller as mCompanyEntity. Otherwise the tap
 * opens OnlyCompanyDeparListActivity for that company at department 0; when that screen returns
 * RESULT_OK, its departName and departId are passed back to this screen's caller and this screen
 * closes. choose_company, or a myexist of 1, also decides which list type is requested and how the
 * adapter renders rows.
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

//列出企业列表 可以再点击列出列表
public class AllCompanyListActivity extends Activity{

	private ListView listView;
	private CompanyHandle mCompanyHandle = new CompanyHandle();
	private CompanyAdapter mCompanyAdapter = null;
	/**
	 * Both keep their defaults, false and 0, when the extras are absent.
	 */
	private boolean choose_company = false;
	private int myexist = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_layout);
		QYXApplication.getInstance_2().addActivity(this);
		if(getIntent()!=null&&getIntent().hasExtra("choose_company")){
			choose_company = getIntent().getBooleanExtra("choose_company", false);
		}
		if(getIntent()!=null&&getIntent().hasExtra("myexist")){
			myexist = getIntent().getIntExtra("myexist", 0);
		}
		initView();
		initListener();
		getCompanyContacts();
	}

	private void initView() {

		listView = (ListView) findViewById(R.id.listview);

		if(choose_company){
			((TextView)findViewById(R.id.title_textview)).setText(R.string.choose_company);
		}
	}

	private void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				CompanyEntity mCompanyEntity = (CompanyEntity) parent.getAdapter().getItem(position);
				Intent intent = new Intent();
				if(mCompanyEntity!=null){
					if(choose_company){
						intent.putExtra("mCompanyEntity", mCompanyEntity);
						setResult(RESULT_OK, intent);
						finish();
					}else{
						intent.setClass(AllCompanyListActivity.this, OnlyCompanyDeparListActivity.class);
						intent.putExtra("entid", mCompanyEntity.entid);
						intent.putExtra("departid", 0);
						// Request code 100 ties this launch to onActivityResult, which passes the
						// picked department back up.
						startActivityForResult(intent, 100);
					}
				}
			}
		});
	}

	private void getCompanyContacts() {
		// type is 1 when choosing or when myexist is 1, and 2 otherwise. For example,
		// choose_company false and myexist 0 requests type 2.
		int type = 2;
		if(choose_company||myexist==1){
			type = 1;
		}
		mCompanyHandle.getMyCompanyList(type, myexist,new CompanyHandle.IGetMyCompanyListener() {
			@Override
			public void onGetCompanyResult(int status, String msg, ArrayList<CompanyEntity> arrayList) {
				boolean is_choose_company = false;
				if(choose_company||myexist==1){
					is_choose_company = true;
				}
				// A null or empty list leaves the adapter unset, and status and msg are not shown.
				if(arrayList!=null&&arrayList.size()>0){
					mCompanyAdapter = new CompanyAdapter(AllCompanyListActivity.this, arrayList, is_choose_company);
					listView.setAdapter(mCompanyAdapter);
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==100&&resultCode==RESULT_OK){
			// The department chosen further down is forwarded unchanged, with departId defaulting
			// to 0 if it is missing, so this screen passes the result along the chain.
			String departName = data.getStringExtra("departName");
			int departId = data.getIntExtra("departId", 0);

			Intent intent = new Intent();
			intent.putExtra("departName", departName);
			intent.putExtra("departId", departId);
			setResult(RESULT_OK, intent);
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
