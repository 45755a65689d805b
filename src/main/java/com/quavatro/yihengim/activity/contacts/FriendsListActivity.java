/*
 * Shows a list of users handed in by the caller and opens a profile for the one tapped. onCreate
 * reads an ArrayList of QYXUserEntity from the Intent extra "result" and binds the views and
 * listeners. It attaches an adapter only when that extra is present, so a missing extra leaves the
 * list empty. The activity registers with the application's activity list in onCreate and removes
 * itself in onDestroy.
 */
package com.quavatro.yihengim.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.activity.personl.MeDetailActivity;
import com.quavatro.yihengim.adapter.SearchResultUserListAdatper;
import com.quavatro.yihengim.entities.QYXUserEntity;

import java.util.ArrayList;

public class FriendsListActivity extends BaseActivity {

	private ListView listview;
	private ArrayList<QYXUserEntity> list = null;
	private SearchResultUserListAdatper adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.activity_list_layout);
		// Unchecked cast: the extra must have been stored as an ArrayList of QYXUserEntity, or
		// this throws ClassCastException.
		list = (ArrayList<QYXUserEntity>) getIntent().getSerializableExtra(
				"result");
		initView();
		initListener();
		backListener();
		if (list != null) {
			adapter = new SearchResultUserListAdatper(FriendsListActivity.this,
					list);
			listview.setAdapter(adapter);
		}
	}

	@Override
	protected void initView() {
		TextView title = (TextView) findViewById(R.id.title_textview);
		title.setText(getResources().getString(R.string.search_result));
		listview = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void initListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				QYXUserEntity user = (QYXUserEntity) parent
						.getAdapter().getItem(position);
				if (user != null) {
					Intent intent = new Intent();
					// Comparing with the signed-in cust id picks which screen opens. user.custid
					// must be non-null, or equals throws.
					if (user.custid.equals(QYXApplication.getCustId())) {
						// 进入自己的资料页面
						intent.setClass(FriendsListActivity.this,
								MeDetailActivity.class);
						startActivity(intent);
					} else {
						// 非自己
						intent.setClass(FriendsListActivity.this,
								UserDetailActivity.class);
						// The chosen user travels to the detail screen under the key "cust_id".
						intent.putExtra("cust_id", user.custid);
						startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance_2().removeActivity(this);
		super.onDestroy();
	}
}
