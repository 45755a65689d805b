/*
 * Shows paged people-search results with pull-to-refresh and load-more. Filters come from the
 * intent, and getData sends a SearchPeopleInvokeItem for the current page through the shared
 * request queue. onRefresh and onLoadMore set page before calling getData. The success callback
 * either fills page 1 (creating or refilling the adapter, or showing the no-data text) or appends
 * a later page. OnFail steps page back. Tapping a row opens the user's own profile screen or
 * another user's detail screen.
 */
package com.quavatro.yihengim.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.activity.contacts.UserDetailActivity;
import com.quavatro.yihengim.activity.personl.MeDetailActivity;
import com.quavatro.yihengim.entities.QYXUserEntity;
import com.quavatro.yihengim.widget.listview.RefreshListView;

public class SearchResultListActivity extends BaseActivity implements
		RefreshListView.IRefreshListViewListener {

	private RefreshListView mListView;
	/**
	 * Next page to request, starting at 1. onRefresh resets it, onLoadMore increments it before
	 * fetching, and OnFail decrements it.
	 */
	private int page = 1;
	private TextView no_data;
	private String faction;
	private String dans;
	private String school;
	private String martialart;
	private String area;
	/**
	 * Used only when the intent has no "sex" extra.
	 */
	private int sex = 1;
	private SearchResultAdapter mSearchResultAdapter = null;
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.activity_xlist_layout);
		sex = this.getIntent().getIntExtra("sex", sex);
		martialart = this.getIntent().getStringExtra("martialart");
		faction = this.getIntent().getStringExtra("faction");
		dans = this.getIntent().getStringExtra("dans");
		school = this.getIntent().getStringExtra("school");
		area = this.getIntent().getStringExtra("area");
		initView();
		backListener();
		initListener();
		// The loading view stays visible until the first response arrives, whether it succeeds or
		// fails.
		loading.setVisibility(View.VISIBLE);
		getData();
	}

	@Override
	protected void initView() {
		TextView middleText = (TextView) findViewById(R.id.title_textview);
		middleText.setText(R.string.search_result);
		loading = findViewById(R.id.loading);
		mListView = (RefreshListView) findViewById(R.id.discover_listview);
		no_data = (TextView) findViewById(R.id.no_data_tv);
	}

	@Override
	protected void initListener() {
		// Load-more starts enabled. It is switched off when a later page comes back empty and on
		// again after each page-1 result.
		mListView.setPullLoadEnable(true);
		mListView.setRefreshListViewListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				QYXUserEntity mQYXUserEntity = (QYXUserEntity) parent.getAdapter().getItem(position);
				if(mQYXUserEntity!=null){
					Intent intent = new Intent();
					// The signed-in user's own row opens MeDetailActivity without an id; any other
					// row passes "cust_id".
					if(mQYXUserEntity.custid.equals(QYXApplication.getCustId())){
						intent.setClass(SearchResultListActivity.this, MeDetailActivity.class);
					}else{
						intent.setClass(SearchResultListActivity.this, UserDetailActivity.class);
						intent.putExtra("cust_id", mQYXUserEntity.custid);
					}
					startActivity(intent);
				}
			}
		});
	}

	private void getData() {
		
		// keep only the first part of an area like "province-city"
		if(!TextUtils.isEmpty(area)){
			// Example: "A-B" becomes "A". A value with no dash, or starting with "-" (index 0), is
			// kept. Because the field itself is overwritten, later pages reuse the shortened
			// value.
			if(area.indexOf("-")>0){
				String [] areaStrs = area.split("-");
				if(areaStrs.length>1){
					area = areaStrs[0];
				}
			}
		}
		
		SearchPeopleInvokeItem item = new SearchPeopleInvokeItem(page, sex, area
				);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(4),
				new OnHttpRequestTextListener() {

					@Override
					public void OnFail(boolean isCache, String reason) {
						loading.setVisibility(View.GONE);
						onLoad();
						// the next load-more asks the failed page again (page 1 after a failed first page)
						page--;
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {

					}

					@Override
					public void OnSuccess(HttpInvokeItem invokeItem, boolean isCache,
							String cacheFilePath) {

						// onLoad ends both the refresh and load-more animations, whatever the
						// response holds.
						onLoad();
						loading.setVisibility(View.GONE);

						SearchPeopleInvokeItem objItem = (SearchPeopleInvokeItem) invokeItem;

						SearchPeopleInvokeItem.SearchPeopleInvokeItemResult result = objItem
								.getOutPut();
						// A null result leaves the list and page untouched. A non-zero status
						// arrives as an empty list and is handled like an empty page.
						if (result != null) {
							if (page == 1) {
								if (result.arrayList != null
										&& result.arrayList.size() >= 1) {
									// The adapter is created once; later page-1 responses replace
									// its list via setData.
									if(mSearchResultAdapter ==null){
										mSearchResultAdapter = new SearchResultAdapter(SearchResultListActivity.this,result.arrayList);
									}else{
										mSearchResultAdapter.setData(result.arrayList);
									}
									no_data.setVisibility(View.GONE);
									mListView.setVisibility(View.VISIBLE);
									mListView.setAdapter(mSearchResultAdapter);
								} else {
									// An empty first page hides the list and shows the no-data
									// text instead.
									no_data.setVisibility(View.VISIBLE);
									mListView.setVisibility(View.GONE);
								}
								mListView.setPullLoadEnable(true);
							} else {
								// With 12 rows per page, a later page returning 0 rows disables
								// load-more until the next refresh.
								if (result.arrayList != null && result.arrayList.size() > 0) {
									mSearchResultAdapter.addData(result.arrayList);
								} else {
									mListView.setPullLoadEnable(false);
								}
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

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// Restarting at page 1 makes the response replace the list instead of appending to it.
		page = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		page++;
		getData();
	}

}
