/*
 * Binds a list of departments to rows showing name, member count, a drill-down arrow for non-leaf
 * departments and, in choose mode, a check icon. Tapping that icon calls updateSelectedDepart,
 * which flags only the entries matching the tapped department and clears all others.
 * getSelectedDepart reads that flag back. The adapter works on the caller's list directly, so
 * flags it sets are visible to whoever holds the same list.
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

import java.util.ArrayList;

public class DepartmentsAdapter extends BaseAdapter {

	private ArrayList<DepartmentEntity> mArrayList = null;

	private LayoutInflater mLayoutInflater = null;
	/**
	 * When true each row shows the selection icon; DepartmentsListActivity passes false.
	 */
	private boolean is_choose = false;

	public DepartmentsAdapter(Context context,
	        ArrayList<DepartmentEntity> arrayList, boolean is_choose) {
		this.is_choose = is_choose;
		mLayoutInflater = LayoutInflater.from(context);
		mArrayList = arrayList;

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
		// Unlike getCount, this assumes a non-null list; ListView only asks for positions below
		// the count getCount reported.
		final DepartmentEntity mDepartmentEntity = mArrayList.get(position);
		DepartmentViewHodler mDepartmentViewHodler;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_departments_layout,
			        null);
			mDepartmentViewHodler = new DepartmentViewHodler();
			mDepartmentViewHodler.nameTv = (TextView) convertView
			        .findViewById(R.id.name_tv);
			mDepartmentViewHodler.cust_count_tv = (TextView) convertView
			        .findViewById(R.id.cust_count_tv);
			mDepartmentViewHodler.iv = (ImageView) convertView
			        .findViewById(R.id.iv);
			mDepartmentViewHodler.selecetd_iv = (ImageView) convertView
			        .findViewById(R.id.selecetd_iv);
			convertView.setTag(mDepartmentViewHodler);
		} else {
			mDepartmentViewHodler = (DepartmentViewHodler) convertView.getTag();
		}
		mDepartmentViewHodler.nameTv.setText(mDepartmentEntity.departname);
		mDepartmentViewHodler.cust_count_tv.setText(""
		        + mDepartmentEntity.custnum);
		// INVISIBLE, not GONE, keeps the arrow's space in the row layout for leaf departments.
		if (mDepartmentEntity.isleaf == 1)// 0-非叶子，1-叶子
			mDepartmentViewHodler.iv.setVisibility(View.INVISIBLE);
		else
			mDepartmentViewHodler.iv.setVisibility(View.VISIBLE);
		if (is_choose)
			mDepartmentViewHodler.selecetd_iv.setVisibility(View.VISIBLE);
		else
			mDepartmentViewHodler.selecetd_iv.setVisibility(View.GONE);
		if (mDepartmentEntity.is_selected)
			mDepartmentViewHodler.selecetd_iv
			        .setImageResource(R.drawable.icon_checked);
		else
			mDepartmentViewHodler.selecetd_iv
			        .setImageResource(R.drawable.icon_uncheck);
		// The listener is reset on every bind because a recycled row may have shown a different
		// department; the final local captures this row's entity.
		mDepartmentViewHodler.selecetd_iv
		        .setOnClickListener(new View.OnClickListener() {

			        @Override
			        public void onClick(View v) {
				        updateSelectedDepart(mDepartmentEntity);
			        }
		        });
		return convertView;
	}

	/**
	 * 更新选择状态
	 * 
	 * @param bean
	 */
	public void updateSelectedDepart(DepartmentEntity bean) {
		int size = mArrayList.size();
		for (int i = 0; i < size; i++) {
			// A department matches on both departid and entid. For example, tapping (entid 5,
			// departid 2) in a list of (5,1) and (5,2) sets the first false and the second true,
			// then notifyDataSetChanged redraws the icons.
			if (bean.departid == mArrayList.get(i).departid
			        && bean.entid == mArrayList.get(i).entid) {
				mArrayList.get(i).is_selected = true;
			} else {
				mArrayList.get(i).is_selected = false;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 获取选中的部门
	 * 
	 * @return
	 */
	public DepartmentEntity getSelectedDepart() {
		DepartmentEntity mDepartmentEntity = null;
		int size = mArrayList.size();
		for (int i = 0; i < size; i++) {
			// Returns the first flagged entry, or null when nothing has been tapped yet.
			if (mArrayList.get(i).is_selected) {
				mDepartmentEntity = mArrayList.get(i);
				break;
			}
		}
		return mDepartmentEntity;
	}

	private class DepartmentViewHodler {
		private TextView nameTv;
		private TextView cust_count_tv;
		private ImageView iv;
		private ImageView selecetd_iv;
	}
}
