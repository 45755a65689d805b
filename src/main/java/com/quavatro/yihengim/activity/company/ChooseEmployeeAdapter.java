/*
 * Backs the employee list of the picker, with each row showing an employee's nickname, position,
 * avatar and a tick icon that reflects the entity's is_selected flag. The adapter holds the
 * caller's list itself rather than a copy, so setSelected writes straight into those
 * EmployeeEntity objects. getSelectedUser then reads the same flags back to build the list the
 * screen returns.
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

public class ChooseEmployeeAdapter extends BaseAdapter {
	private ArrayList<EmployeeEntity> mArrayList = null;
	private LayoutInflater mLayoutInflater = null;

	public ChooseEmployeeAdapter(Context _Context,ArrayList<EmployeeEntity> _ArrayList) {
		mLayoutInflater = LayoutInflater.from(_Context);
		mArrayList = _ArrayList;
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

	/**
	 * Rows are recycled: the view holder is built once per inflated row and kept as its tag, then
	 * every field, the tick icon included, is rewritten on each call so a reused row never keeps
	 * the previous employee's state.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		EmployeeEntity mEmployeeEntity = mArrayList.get(position);
		EmployeeViewHodler mEmployeeViewHodler;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.item_choose_employee_layout, parent,
					false);
			mEmployeeViewHodler = new EmployeeViewHodler();
			mEmployeeViewHodler.nameTv = (TextView) convertView
					.findViewById(R.id.name_tv);
			mEmployeeViewHodler.position_tv = (TextView) convertView
					.findViewById(R.id.position_tv);
			mEmployeeViewHodler.avatarIv = (RoundImageView) convertView
					.findViewById(R.id.avatar_iv);
			mEmployeeViewHodler.selected_iv = (ImageView) convertView
					.findViewById(R.id.selected_iv);
			convertView
					.setTag(mEmployeeViewHodler);
		} else {
			mEmployeeViewHodler = (EmployeeViewHodler) convertView
					.getTag();
		}
		mEmployeeViewHodler.nameTv.setText(mEmployeeEntity.nickname);
		mEmployeeViewHodler.position_tv.setText(mEmployeeEntity.position);
		mEmployeeViewHodler.avatarIv.SetUrl(APIConfiguration
				.getAvatarUrlNormal(mEmployeeEntity.custid, 1));
		mEmployeeViewHodler.selected_iv.setVisibility(View.VISIBLE);
		// Only 1 counts as ticked; 0 or any other value shows the empty box.
		if (mEmployeeEntity.is_selected == 1) {
			mEmployeeViewHodler.selected_iv.setImageResource(R.drawable.icon_checked);
		}else{
			mEmployeeViewHodler.selected_iv.setImageResource(R.drawable.icon_uncheck);
		}
		
		return convertView;
	}
	
	/**
	 * Ticks every entry whose custid matches, or clears it when it is already ticked. Each entry's
	 * custid must be non-null.
	 */
	public void setSelected(String custId){
		if (mArrayList != null) {
			int size = mArrayList.size();
			for (int i = 0; i < size; i++) {
				if (mArrayList.get(i).custid.equals(custId)) {
					// Flips 1 to 0 and any other value to 1, so a stray value such as 2 becomes
					// ticked on the first tap.
					mArrayList.get(i).is_selected = mArrayList.get(i).is_selected == 1 ? 0 : 1;
				}
			}
		} else {
			return ;
		}
		// Redraws the rows so the tick icons follow the new flags.
		notifyDataSetChanged();
	}
	
	/**
	 * Collects the ticked entries in list order and returns the same entity objects, not copies;
	 * the result is empty, never null, when nothing is ticked.
	 */
	public ArrayList<EmployeeEntity> getSelectedUser(){
		ArrayList<EmployeeEntity> arrayList = new ArrayList<EmployeeEntity>();
		int size = mArrayList.size();
		for (int i = 0; i < size; i++) {
			if (mArrayList.get(i).is_selected==1) {
				arrayList.add(mArrayList.get(i));
			}
		}
		return arrayList;
	}

	private class EmployeeViewHodler {
		private TextView nameTv, position_tv;
		private RoundImageView avatarIv;
		private ImageView selected_iv;
	}

}
