/*
 * Lists group members by handing each row to the shared UserViewHolder, which receives the
 * member's id as a string and the member's nick name.
 */
package com.quavatro.yihengim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvalor.android.entity.GroupMemberEntity;

import java.util.ArrayList;

/**
 * 群成员列表Adapter
 */
public class GroupMemberAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater = null;
	private ArrayList<GroupMemberEntity> mArrayList = null;

	public GroupMemberAdapter(Context context, ArrayList<GroupMemberEntity> members) {
		mLayoutInflater = LayoutInflater.from(context);
		mArrayList = members;
	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than failing, so the list shows no rows.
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
		UserViewHolder holder = UserViewHolder.of(mLayoutInflater, convertView, parent);
		GroupMemberEntity member = mArrayList.get(position);
		// Appending "" turns the numeric cust_id into its decimal string for bind.
		holder.bind(member.cust_id + "", member.nick_name);
		return holder.row;
	}
}
