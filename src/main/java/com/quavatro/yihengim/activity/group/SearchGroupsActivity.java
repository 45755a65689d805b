/*
 * Lets the user search groups by keyword and page through the results in a pull-to-refresh list.
 * The keyboard search action, pull-down refresh and pull-up load-more all lead into searchGroup,
 * which reads the shared keyWord and page fields, so those must be set before it is called. The
 * result callback uses page to decide whether to replace the list or append to it, and steps page
 * back when a later page fails. Tapping a row opens that group's detail screen.
 */
package com.quavatro.yihengim.activity.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.utilities.Utils;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.widget.listview.RefreshListView;

import java.util.ArrayList;

public class SearchGroupsActivity extends Activity implements RefreshListView.IRefreshListViewListener{
	private GroupMangerHandler mangerHandler = new GroupMangerHandler();
	/**
	 * 1-based page index for the next request; reset to 1 by a new search or a refresh, and
	 * advanced by load-more.
	 */
	private int page = 1;
	private RefreshListView mListView;
	private View loading;
	private TextView no_data_tv;
	private SearchGroupResultAdapter groupResultAdapter;
	private EditText searchEt;
	/**
	 * Kept from the last search action so refresh and load-more repeat the same query even if the
	 * text box has since changed.
	 */
	private String keyWord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.activity_search_group_layout);
		initView();
		initListener();
	}
	
	private void initView(){
		mListView = (RefreshListView)findViewById(R.id.discover_listview);
		searchEt =(EditText)findViewById(R.id.searchEt);
		loading = findViewById(R.id.loading);
		no_data_tv = (TextView)findViewById(R.id.no_data_tv);
	}
	
	private void initListener(){
		mListView.setPullLoadEnable(true);
		mListView.setRefreshListViewListener(this);
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean dealt = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					keyWord = searchEt.getText().toString();
					page = 1;
					loading.setVisibility(View.VISIBLE);
					searchGroup();
					Utils.hideSoftKeyboard(searchEt);
					dealt = true;
				}
				return dealt;
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			 @Override  
			 public void onItemClick(AdapterView<?> parent, View view,  
			       int position, long id) {  
				 	GroupTalkEntity groupTalk = (GroupTalkEntity)parent.getAdapter().getItem(position);
					if(groupTalk != null){
						Intent intent = new Intent(SearchGroupsActivity.this, GroupDetailActivity.class);
						// The tapped group's id goes to the detail screen as a decimal string
						// under the to_id extra.
						intent.putExtra("to_id", groupTalk.group_id+"");
						startActivity(intent);
					}
			 	}   
		}); 
	}
	
	private void searchGroup(){
		mangerHandler.searchGroupsByKeyWord(keyWord, page, new GroupMangerHandler.IGetMyGroupsListener() {
			
			@Override
			public void onGetMyGroupsResult(int status, String msg,
					ArrayList<GroupTalkEntity> groups) {
				// Both the refresh and load-more indicators are stopped whatever the status, so
				// the list does not stay in a loading state after a reply.
				onLoad();
				loading.setVisibility(View.GONE);
				if(status == 0){
					// A first page, or any result that arrives before an adapter exists, replaces
					// the list contents; an empty result hides the list and shows the no-data text
					// instead.
					if(page == 1 || groupResultAdapter == null){
						if(groups!=null&&groups.size()>0){
							if(groupResultAdapter == null){
								groupResultAdapter = new SearchGroupResultAdapter(SearchGroupsActivity.this, groups);
							}else{
								groupResultAdapter.setData(groups);
							}
							mListView.setVisibility(View.VISIBLE);
							no_data_tv.setVisibility(View.GONE);
							mListView.setAdapter(groupResultAdapter);
						}else{
							mListView.setVisibility(View.GONE);
							no_data_tv.setVisibility(View.VISIBLE);
						}
						// Load-more is re-enabled on every fresh first page, since an earlier
						// query may have switched it off.
						mListView.setPullLoadEnable(true);
					}else{
						if(groups!=null&&groups.size()>0){
							groupResultAdapter.addData(groups);
						}else{
							// An empty later page means the results are used up, so further
							// pull-up loading is switched off.
							mListView.setPullLoadEnable(false);
						}
					}
				}else if(page > 1){
					// Undoes the increment from onLoadMore so the next pull-up asks for the same
					// page again, e.g. a failed page 3 leaves page at 2.
					page--;
				}
			}
		});
	}
	
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
	@Override
	public void onRefresh() {
		page = 1;
		searchGroup();
	}

	@Override
	public void onLoadMore() {
		page++;
		searchGroup();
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
