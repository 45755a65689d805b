/*
 * Collects search filters and starts the people search. Two rows open child screens for results:
 * an area picker (request 102) and a sex picker (request 100). onActivityResult stores the sex
 * code and writes both choices into their labels. The search button then opens
 * SearchResultListActivity with the sex code and the area label's current text.
 */
package com.quavatro.yihengim.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.activity.area.AreaActivity;
import com.quavatro.yihengim.activity.personl.UpdateSexActivity;

public class SearchPeopleActivity extends BaseActivity {
	
	private TextView sex_tv;
	private TextView area_tv;
	/**
	 * Sex filter code: 1 shows "man", 0 shows "woman", and 2 (the start value) or any other value
	 * shows "all". It is passed both to the picker and to the search.
	 */
	private int sex = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.activity_search_people_layout);
		initView();
		initListener();
		backListener();
	}

	@Override
	protected void initView() {
		TextView middleText = (TextView) findViewById(R.id.title_textview);
		middleText.setText(R.string.search_people);
		sex_tv = (TextView) findViewById(R.id.sex_tv);
		area_tv = (TextView) findViewById(R.id.area_tv);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.choose_area_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchPeopleActivity.this, AreaActivity.class);
				// Request code 102 routes the picked area back to the area label in
				// onActivityResult.
				startActivityForResult(intent, 102);
			}
		});
		findViewById(R.id.choose_sex_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchPeopleActivity.this, UpdateSexActivity.class);
				// The current code is sent so the picker receives the present choice.
				intent.putExtra("sex_type", sex);
				intent.putExtra("isUpdatePersonalInfo", false);
				startActivityForResult(intent, 100);
			}
		});
		
		findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchPeopleActivity.this, SearchResultListActivity.class);
				intent.putExtra("sex", sex);
				// The area is read from the label, not a field, so the search uses whatever text
				// the label shows at click time.
				intent.putExtra("area", area_tv.getText().toString());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			if (requestCode == 100) {
				// A result without a "sex" extra falls back to 2 and is shown as "all".
				sex = data.getIntExtra("sex",2);
				if (sex == 1) {
					sex_tv.setText(R.string.man);
				}else if (sex == 0) {
					sex_tv.setText(R.string.woman);
				}else {
					sex_tv.setText(R.string.all);
				}
			}else if (requestCode == 102) {
				// The label holds the picked area, possibly in "province-city" form, which the
				// result list trims before searching.
				area_tv.setText(data.getStringExtra("result"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		QYXApplication.getInstance_2().removeActivity(this);
		super.onDestroy();
	}
	
}
