/*
 * Lists companies by name and, outside choose mode, shows a manage button on rows whose _iscreator
 * is 1; that button opens ManagerCompanyActivity for the row's company. The choose_company flag
 * passed at construction fixes the mode for the adapter's lifetime.
 */
package com.quavatro.yihengim.activity.company;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quavatro.yihengim.R;
import com.quavatro.yihengim.widget.RoundImageView;

import java.util.ArrayList;

public class CompanyAdapter extends BaseAdapter {
	private ArrayList<CompanyEntity> mArrayList = null;
	private LayoutInflater mLayoutInflater = null;
	private boolean choose_company;

	public CompanyAdapter(Context _Context,
			ArrayList<CompanyEntity> _ArrayList,boolean choose_company) {
		mLayoutInflater = LayoutInflater.from(_Context);
		mArrayList = _ArrayList;
		this.choose_company = choose_company;
		mContext = _Context;
	}

	public int getCount() {
		return mArrayList == null ? 0 : mArrayList.size();
	}

	public Object getItem(int position) {
		return mArrayList == null ? null : mArrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final CompanyEntity mCompanyEntity = mArrayList.get(position);
		CompanyViewHolder mCompanyViewHolder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.item_company_layout, parent, false);
			mCompanyViewHolder = new CompanyViewHolder();
			mCompanyViewHolder.nameTv = (TextView) convertView
					.findViewById(R.id.company_name_tv);
			mCompanyViewHolder.avatarIv = (RoundImageView) convertView
					.findViewById(R.id.company_avatar);
			mCompanyViewHolder.manger_btn = (Button) convertView
					.findViewById(R.id.manger_btn);
			convertView.setTag(mCompanyViewHolder);
		} else {
			mCompanyViewHolder = (CompanyViewHolder) convertView
					.getTag();
		}
		mCompanyViewHolder.nameTv.setText(mCompanyEntity.entname);
		// Example: _iscreator 1 with choose_company false shows the button, while the same row in
		// choose mode, or any row whose _iscreator is not 1, hides it.
		if (mCompanyEntity._iscreator == 1&&!choose_company) {
			mCompanyViewHolder.manger_btn.setVisibility(View.VISIBLE);
		} else {
			mCompanyViewHolder.manger_btn.setVisibility(View.GONE);
		}
		// The listener is rebound on every call because rows are recycled; it captures this
		// position's entity, so a reused row opens the company it now shows.
		mCompanyViewHolder.manger_btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {	
				Intent intent = new Intent(mContext, ManagerCompanyActivity.class);
				intent.putExtra("entid", mCompanyEntity.entid);
				intent.putExtra("entname", mCompanyEntity.entname);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private class CompanyViewHolder {
		private TextView nameTv;
		private RoundImageView avatarIv;
		private Button manger_btn;
	}
	/**
	 * Kept to start ManagerCompanyActivity from the manage button's click listener.
	 */
	private Context mContext;
}
