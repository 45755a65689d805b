/*
 * Lists the sex choices as a single-choice list, pre-ticks the row whose code matches the caller's
 * sex_type, and returns the tapped row's code to the caller.
 */
package com.quavatro.yihengim.activity.personl;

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

import java.util.Arrays;

/**
 * 选择性别: man (1), woman (0) and, unless isUpdatePersonalInfo, all (2); sex_type is checked.
 * The pick goes back as RESULT_OK with the code under "sex".
 */
public class UpdateSexActivity extends BaseActivity {
	/**
	 * Maps row index to sex code: row 0 (man) is 1, row 1 (woman) is 0 and row 2 (all) is 2; the
	 * names array in initView follows the same order.
	 */
	private static final int[] CODES = { 1, 0, 2 };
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
		((TextView) findViewById(R.id.title_textview)).setText(R.string.choose_sex);
		String[] names = { getString(R.string.man), getString(R.string.woman), getString(R.string.all) };
		// With isUpdatePersonalInfo true, count is 2 and copyOf trims names to the first two, so
		// the "all" row is left out.
		int count = getIntent().getBooleanExtra("isUpdatePersonalInfo", false) ? 2 : 3;
		listview = (ListView) findViewById(R.id.listview);
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				Arrays.copyOf(names, count)));
		// The default is 2, so with no extra and count 3 the "all" row is ticked; with count 2 and
		// code 2, no row matches and nothing is ticked.
		int sex = getIntent().getIntExtra("sex_type", 2);
		for (int i = 0; i < count; i++) {
			listview.setItemChecked(i, CODES[i] == sex);
		}
	}

	@Override
	protected void initListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes CODES directly, so tapping row 1 (woman) returns sex 0.
				setResult(RESULT_OK, new Intent().putExtra("sex", CODES[position]));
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
