/*
 * Shows friend search results through the shared UserViewHolder, passing each friend's id and
 * chosen display name.
 */
package com.quavatro.yihengim.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvalor.android.entity.FriendEntity;

import java.util.ArrayList;

/**
 * 好友搜索结果Adapter: the remark name, else the nick name, and the avatar.
 */
public class UserListAdatper extends BaseAdapter {
	private LayoutInflater mLayoutInflater = null;
	private ArrayList<FriendEntity> mArrayList = null;

	public UserListAdatper(Context context, ArrayList<FriendEntity> friends) {
		mLayoutInflater = LayoutInflater.from(context);
		mArrayList = friends;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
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
		FriendEntity friend = mArrayList.get(position);
		// A friend with a non-empty remark name shows that name; when it is null or empty, the
		// nick name is shown.
		holder.bind(friend.cust_id, TextUtils.isEmpty(friend.remarks_name) ? friend.nick_name : friend.remarks_name);
		return holder.row;
	}
}
