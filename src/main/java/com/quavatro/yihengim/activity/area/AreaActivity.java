/*
 * Lets the user pick one area from a fixed string-array resource and hands the picked text back to
 * whoever started this screen for a result. onCreate registers the screen in the application's
 * activity list, builds the list and then wires the tap; onDestroy removes the screen from that
 * list again.
 */
package com.quavatro.yihengim.activity.area;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;

/**
 * 选择地区: the areas of R.array.areas ("province-city"); the pick goes back as RESULT_OK under
 * "result".
 */
public class AreaActivity extends BaseActivity {
	private ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.activity_list_layout);
		initView();
		initListener();
		backListener();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.choose_area);
		listview = (ListView) findViewById(R.id.listview);
		// The adapter holds the array as it is, so each row's text is exactly the string that gets
		// returned.
		listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.areas)));
	}

	@Override
	protected void initListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's own string goes back unchanged. MeDetailActivity reads it and
				// sends it to the server as the area.
				setResult(RESULT_OK, new Intent().putExtra("result", (String) parent.getItemAtPosition(position)));
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance_2().removeActivity(this);
		super.onDestroy();
	}
}
