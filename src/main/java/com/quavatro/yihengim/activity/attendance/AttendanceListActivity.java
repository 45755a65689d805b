/*
 * Shows one day's attendance rows for the entid passed in the intent, a page at a time. onCreate
 * builds the views, puts today's date in selected_date and fetches page 1. Pull-to-refresh,
 * load-more and the date dialog each reset or change the shared page field and then call getData,
 * which reads the date back from the selected_date text. Replies come through AttendanceHandle's
 * listener, which clears the indicators and then replaces, appends or shows the empty view.
 */
package com.quavatro.yihengim.activity.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.callback.IDateDailogListener;
import com.quavatro.yihengim.widget.MyDateDialog;
import com.quavatro.yihengim.widget.listview.RefreshListView;

import java.util.ArrayList;
import java.util.Calendar;

public class AttendanceListActivity extends BaseActivity implements RefreshListView.IRefreshListViewListener{

	private AttendanceHandle mAttendanceHandle = new AttendanceHandle();
	private RefreshListView listView;
	private TextView noData;
	/**
	 * 1-based page of the pending request; onRefresh and a new date reset it to 1, and onLoadMore
	 * advances it.
	 */
	private int page = 1;
	private AttendanceListAdapter mAttendanceListAdapter = null;
	private int entid;
	private TextView selected_date, choose_date;
	/**
	 * The month is held 1-based for display and is turned back to 0-based only when it is passed
	 * to MyDateDialog.
	 */
	private int selectedYear = -1, selectedMonth = -1, selectedDay = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.activity_attendance_list_layout);
		Intent intent = getIntent();
		// Is -1 when the intent has no entid, and getData still sends it, as "-1".
		entid = intent.getIntExtra("entid", -1);
		initView();
		initListener();
		backListener();
		// loading is assigned in initView, so this must come after it.
		loading.setVisibility(View.VISIBLE);
		getData();
	}

	@Override
	protected void initView() {
		((TextView)findViewById(R.id.title_textview)).setText(R.string.sign_in_and_out);
		listView = (RefreshListView) findViewById(R.id.discover_listview);
		loading = findViewById(R.id.loading);
		noData = (TextView) findViewById(R.id.no_data_tv);
		selected_date = (TextView) findViewById(R.id.selected_date);
		choose_date = (TextView) findViewById(R.id.choose_date);
		Calendar calendar = Calendar.getInstance();
		selectedYear = calendar.get(Calendar.YEAR);
		selectedMonth = calendar.get(Calendar.MONTH) + 1;
		selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
		// The text is not zero-padded, so month 3 and day 7 end in "-3-7"; getData sends this text
		// unchanged as both dates.
		selected_date.setText(selectedYear + "-" + selectedMonth + "-" + selectedDay);
	}

	@Override
	protected void initListener() {
		// Load-more starts enabled; only an empty later page turns it off.
		listView.setPullLoadEnable(true);
		listView.setRefreshListViewListener(this);
		choose_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseDate();
			}
		});
	}

	private void getData(){
		// The shown date is sent as both start and end date, so each request covers one day.
		String loaddate = selected_date.getText().toString();
		// A single id, from QYXApplication.getCustId(), is sent as custids.
		mAttendanceHandle.getAttendanceList(entid + "", QYXApplication.getCustId(), 
				loaddate, loaddate, page,
				new AttendanceHandle.IAttendanceListResultListener() {

					@Override
					public void onAttendanceListResult(int status, String msg,
							ArrayList<AttendanceEntity> arrayList) {
						loading.setVisibility(View.GONE);
						// Both refresh and load-more indicators are stopped whichever of them
						// started the request, on success or failure.
						stopAll();
						// A non-zero status leaves the list as it was; only loading and refresh
						// indicators are cleared, and the page number steps back so that page is
						// asked for again.
						if(status == 0){
							// Page 1 replaces the rows or shows the empty view. Later pages
							// append, and an empty later page turns load-more off until a page 1
							// with data turns it back on. A page that comes while there is no list yet
							// takes page 1's path.
							if(page == 1 || mAttendanceListAdapter == null){
								if (arrayList != null && arrayList.size() > 0) {
									if (mAttendanceListAdapter == null) {
										mAttendanceListAdapter = new AttendanceListAdapter(AttendanceListActivity.this, arrayList);
									}else {
										mAttendanceListAdapter.setData(arrayList);
									}
									listView.setAdapter(mAttendanceListAdapter);
									listView.setPullLoadEnable(true);
									listView.setVisibility(View.VISIBLE);
									noData.setVisibility(View.GONE);
								}else {
									noData.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								}
							}else{
								if(arrayList != null && arrayList.size() > 0){
									mAttendanceListAdapter.addData(arrayList);
								}else{
									listView.setPullLoadEnable(false);
								}
							}
						}else{
							page -= 1;
						}
					}
				});
	}

	private void chooseDate(){
		// selectedMonth - 1 gives back the 0-based month Calendar uses, and hour and minute are
		// passed as -1.
		MyDateDialog dateDialog = new MyDateDialog(selectedYear, 
				selectedMonth - 1, 
				selectedDay, 
				-1, 
				-1, 
				this, 
				false, 
				true,
				new IDateDailogListener() {
					@Override
					public void OnDailogChick(String year, String month, String day,
							String hour, String minute) {						
						// The dialog's strings go into the text unchanged, so their form is the
						// date form getData later sends.
						selected_date.setText(year + "-" + month + "-" + day);
						selectedYear = Integer.valueOf(year);
						// Stored as the dialog gives it, which chooseDate treats as 1-based by
						// subtracting 1 on the next open.
						selectedMonth = Integer.valueOf(month);
						selectedDay = Integer.valueOf(day);
						// A new date restarts paging so the reply takes the replacing path.
						page = 1;
						getData();
					}
				});
		dateDialog.showDialog();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Pairs with addActivity in onCreate.
		QYXApplication.getInstance_2().removeActivity(this);
		super.onDestroy();
	}

	private void stopAll() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		page = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		// The page number is advanced before the request is sent, and stepped back if it fails.
		page += 1;
		getData();
	}
}
