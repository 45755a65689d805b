/*
 * Binds employee records to rows with nickname, position, avatar and, in editor mode, an edit
 * icon. setSelected flags the employee with a given custid as 1 and all others as 0.
 * getSelectedUser returns the first entry flagged 1. Like DepartmentsAdapter, it keeps the
 * caller's list rather than a copy.
 */
package com.quavatro.yihengim.activity.company;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.yihengim.R;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.widget.RoundImageView;

import java.util.ArrayList;

/**
 * 公司员工列表Adapter
 * 
 */
public class EmployeeAdapter extends BaseAdapter {
	private ArrayList<EmployeeEntity> mArrayList = null;

	private LayoutInflater mLayoutInflater = null;
	
	private boolean is_editor = false;

	public EmployeeAdapter(Context context, ArrayList<EmployeeEntity> users, boolean is_editor) {
		mLayoutInflater = LayoutInflater.from(context);
		mArrayList = users;
		this.is_editor = is_editor;
	}

	@Override
	public int getCount() {
		return mArrayList == null ? 0 : mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList == null ? null : mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final EmployeeEntity mEmployeeEntity = mArrayList.get(position);
		EmployeeViewHodler mEmployeeViewHodler;
		if (convertView == null) {
			// Inflating with the parent but without attaching lets the row use the parent's layout
			// parameters, while ListView adds the view itself.
			convertView = mLayoutInflater.inflate(R.layout.item_employee_layout, parent, false);
			mEmployeeViewHodler = new EmployeeViewHodler();
			mEmployeeViewHodler.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			mEmployeeViewHodler.position_tv = (TextView) convertView.findViewById(R.id.position_tv);
			mEmployeeViewHodler.avatarIv = (RoundImageView) convertView
					.findViewById(R.id.avatar_iv);
			mEmployeeViewHodler.editIv = (ImageView) convertView.findViewById(R.id.edit_iv);
			convertView.setTag(mEmployeeViewHodler);
		} else {
			mEmployeeViewHodler = (EmployeeViewHodler) convertView.getTag();
		}
		mEmployeeViewHodler.nameTv.setText(mEmployeeEntity.nickname);
		mEmployeeViewHodler.position_tv.setText(mEmployeeEntity.position);
		// The avatar URL is set again on each bind from this row's custid, so a recycled row is
		// pointed at the current employee.
		mEmployeeViewHodler.avatarIv.SetUrl(APIConfiguration.getAvatarUrlNormal(
				mEmployeeEntity.custid, 1));
		if (is_editor)
			mEmployeeViewHodler.editIv.setVisibility(View.VISIBLE);
		else
			mEmployeeViewHodler.editIv.setVisibility(View.GONE);
		return convertView;
	}

	private class EmployeeViewHodler {
		private TextView nameTv;
		private TextView position_tv;
		private RoundImageView avatarIv;
		private ImageView editIv;
	}
	
	/**
	 * Every entity needs a non-null custid, since equals is called on it. For example, with
	 * custids "a" and "b", setSelected("b") leaves a at 0 and b at 1; a null list is skipped.
	 */
	public void setSelected(String custId) {
		if (mArrayList != null) {
			int size = mArrayList.size();
			for (int i = 0; i < size; i++) {
				if (mArrayList.get(i).custid.equals(custId)){
					mArrayList.get(i).is_selected = 1;
				} else{
					mArrayList.get(i).is_selected = 0;
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * 获取选中的联系人
	 * 
	 * @return
	 */
	public EmployeeEntity getSelectedUser() {
		EmployeeEntity userInfoEntity = null;
		// Unlike setSelected, this expects a non-null list; the initial -1 and the 0 set by
		// setSelected both count as unselected.
		int size = mArrayList.size();
		for (int i = 0; i < size; i++) {
			if (mArrayList.get(i).is_selected == 1) {
				userInfoEntity = mArrayList.get(i);
				break;
			}
		}
		return userInfoEntity;
	}
}
