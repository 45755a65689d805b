/*
 * Flattens sort keys and their friends into one row list, rebuilt in full by setData, and serves
 * two view types from it. Each entry's class decides its row: a String is a section header and a
 * FriendEntity is a friend, and getItemViewType and getView both use that test.
 */
package com.quavatro.yihengim.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvalor.android.entity.FriendEntity;
import com.quavatro.yihengim.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 按拼音首字母分组的好友列表: for each sort key, in the given order, a section row with the key
 * upper-cased, then that key's friends.
 */
public class UserSortListAdapter extends BaseAdapter {
	/** One entry a row: a String for a section row, a FriendEntity for a friend. */
	private ArrayList<Object> rows = new ArrayList<Object>();

	public void setData(ArrayList<String> indexes, HashMap<String, ArrayList<FriendEntity>> friends) {
		ArrayList<Object> newRows = new ArrayList<Object>();
		// indexes must hold only keys present in friends, because a missing key gives addAll a
		// null list, which throws NullPointerException.
		for (String key : indexes) {
			// Example: keys "a" and "b" with 2 and 1 friends give the rows A, f1, f2, B, f3.
			newRows.add(key.toUpperCase(Locale.getDefault()));
			newRows.addAll(friends.get(key));
		}
		// The new rows are built in a separate list and swapped in at once, so the adapter never
		// shows a half-built list.
		rows = newRows;
		notifyDataSetChanged();
	}

	/** The friend of a row; null for a section row. */
	public FriendEntity getFriendsHashMapItem(int position) {
		Object row = rows.get(position);
		return row instanceof FriendEntity ? (FriendEntity) row : null;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 0 for section rows and 1 for friends, within getViewTypeCount's 2, so the list
		// recycles a row only into a view of the same type.
		return getFriendsHashMapItem(position) == null ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		FriendEntity friend = getFriendsHashMapItem(position);
		if (friend == null) {
			// The instanceof test lets a section reuse convertView only when it is a TextView;
			// otherwise a new one is inflated.
			TextView section = convertView instanceof TextView ? (TextView) convertView
					: (TextView) inflater.inflate(R.layout.item_sort_key_layout, parent, false);
			section.setText((String) rows.get(position));
			return section;
		}
		// Friend rows show the nick name only, never the remark name.
		UserViewHolder holder = UserViewHolder.of(inflater, convertView, parent);
		holder.bind(friend.cust_id, friend.nick_name);
		return holder.row;
	}
}
