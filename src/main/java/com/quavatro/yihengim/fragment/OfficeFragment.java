/*
 * Shows the office tab: app groups for the currently selected company, each rendered as a grid of
 * app tiles. The company id and name are read from application config on first inflation. Both the
 * title-bar button and the no-company dialog open the company list for a result with request code
 * 100. A different company coming back is written to config and triggers a reload. getOaData shows
 * the loading view and asks OaHandle for the groups of entid. On success it rebuilds oa_layout
 * from scratch; on error it only shows a non-empty message.
 */
package com.quavatro.yihengim.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalor.android.weight.view.MyGridView;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.OaWebViewActivity;
import com.quavatro.yihengim.activity.attendance.ShakeSignActivity;
import com.quavatro.yihengim.activity.company.AllCompanyListActivity;
import com.quavatro.yihengim.activity.company.CompanyEntity;
import com.quavatro.yihengim.activity.oa.AppEntity;
import com.quavatro.yihengim.activity.oa.AppGroupEntity;
import com.quavatro.yihengim.activity.oa.OaHandle;
import com.quavatro.yihengim.activity.oa.OaHandle.IGetOaDataResultListener;
import com.quavatro.yihengim.activity.oa.OaModuleAdapter;
import com.quavatro.yihengim.callback.IOnBottomDialogListener;
import com.quavatro.yihengim.widget.DialogUtility;

import java.util.ArrayList;

public class OfficeFragment extends Fragment {
	private View view;
	private OaHandle mOaHandle;
	private LinearLayout oa_layout;
	private View loading;
	// 公司id
	private int entid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (null == view) {
			view = inflater.inflate(R.layout.fragment_office_layout, container,
					false);
			initView();
			initListener();
			// Data is fetched here only on first inflation. Later fetches come from
			// onActivityResult after a company switch.
			getOaData();
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (null != parent) {
			parent.removeView(view);
		}
		return view;
	}

	private void initView() {
		mOaHandle = new OaHandle();
		((TextView) view.findViewById(R.id.title_textview))
				.setText(getResources().getString(R.string.office));
		view.findViewById(R.id.back_layout).setVisibility(View.GONE);
		view.findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);

		oa_layout = (LinearLayout) view.findViewById(R.id.oa_layout);
		((TextView) view.findViewById(R.id.title_right_tv)).setText(getResources().getString(R.string.switch_company));
		((TextView) view.findViewById(R.id.title_right_tv)).setTextSize(14f);
		// A null or empty stored name leaves the default office title in place.
		String companyName = QYXApplication.config.getSelectedCompany();
		if (!TextUtils.isEmpty(companyName)) {
			((TextView) view.findViewById(R.id.title_textview))
			.setText(companyName);
		}
		loading = view.findViewById(R.id.loading);
		entid = QYXApplication.config.getSelectedCompanyId();
	}

	private void initListener() {
		view.findViewById(R.id.title_right_layout).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								AllCompanyListActivity.class);
						intent.putExtra("choose_company", true);
						intent.putExtra("entid", entid);
						// Request code 100 is the one onActivityResult matches. The current entid
						// is passed so the list knows the present choice.
						startActivityForResult(intent, 100);
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A reload needs all three conditions: request 100, RESULT_OK and a non-null result
		// intent.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK
				&& null != data) {
			CompanyEntity mCompanyEntity = (CompanyEntity) data
					.getSerializableExtra("mCompanyEntity");
			if (null != mCompanyEntity) {
				// Picking the company that is already selected changes nothing and skips the
				// reload.
				if(entid == mCompanyEntity.entid){
					return;
				}
				entid = mCompanyEntity.entid;
				// Written back to config so the choice persists beyond this fragment, the same
				// source initView reads.
				QYXApplication.config.setSelectedCompany(mCompanyEntity.entname);
				QYXApplication.config.setSelectedCompanyId(mCompanyEntity.entid);
				((TextView) view.findViewById(R.id.title_textview))
						.setText(mCompanyEntity.entname);
				getOaData();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showNoCompanyDialog() {
		DialogUtility.showDialog(getActivity(),
				R.string.not_choose_company, R.string.sure, R.string.cancel,
				true, new IOnBottomDialogListener() {
					@Override
					public void onClicked() {
						Intent intent = new Intent(getActivity(),
								AllCompanyListActivity.class);
						intent.putExtra("choose_company", true);
						intent.putExtra("entid", entid);
						startActivityForResult(intent, 100);
					}
				});
	}
	
	private void getOaData(){
		// Shown before the request and hidden in the callback whether the result is success or
		// error.
		loading.setVisibility(View.VISIBLE);
		mOaHandle.getOaData(entid, new IGetOaDataResultListener() {
			
			@Override
			public void onDataResult(int errorCode, String message,
					ArrayList<AppGroupEntity> appGroups) {
				loading.setVisibility(View.GONE);
				if(errorCode == 0){
					// Old groups are cleared only on success, so on an error the previous grid
					// stays visible. A null or empty group list leaves the layout empty.
					oa_layout.removeAllViews();
					if (null != appGroups && appGroups.size() > 0) {
						int size = appGroups.size();
						for (int i = 0; i < size; i++) {
							oa_layout.addView(getOaView(appGroups.get(i)));
						}
					}
				}else{
					if(!TextUtils.isEmpty(message)){
						QYXApplication.showToast(message);
					}
				}
				
			}
		});
	}
	
	/**
	 * Inflates one group item and fills its grid with an adapter over the group's app list. The
	 * click handler reads entid at tap time, so a later company switch affects existing tiles too.
	 */
	private View getOaView(AppGroupEntity appGroupEntity){
		View oaView = LayoutInflater.from(getActivity()).inflate(R.layout.item_office_layout, null);
		MyGridView oa_gridview = (MyGridView)oaView.findViewById(R.id.oa_gridview);
		OaModuleAdapter adapter = new OaModuleAdapter(getActivity(),appGroupEntity.arrayList);
		oa_gridview.setAdapter(adapter);
		oa_gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no company selected, a tap prompts the user to pick one instead of opening
				// the app.
				if(entid == 0){
					showNoCompanyDialog();
				}else{
					// The tapped app is taken from the grid's own adapter at the clicked position.
					AppEntity mAppEntity = (AppEntity) parent.getAdapter().getItem(position);
					if(null != mAppEntity){
						Intent intent = new Intent();
						// Type 1 opens its URL in the web view and type 2 opens shake sign-in,
						// both with the company id; a tap on an app of another type does nothing.
						if(mAppEntity.type == 1){
							intent.setClass(getActivity(), OaWebViewActivity.class);
							intent.putExtra("url", mAppEntity.url);
							intent.putExtra("entid", entid);
						}else if(mAppEntity.type == 2){
							intent.setClass(getActivity(), ShakeSignActivity.class);
							intent.putExtra("entid", entid);
						}else{
							return;
						}
						startActivity(intent);
					}
				}
				
			}
			
		});
		return oaView;
	}
}
