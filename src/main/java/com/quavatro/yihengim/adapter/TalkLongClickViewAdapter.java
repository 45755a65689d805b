/*
 * Turns menu entries into text rows: the whole inflated row is cast to TextView and given the
 * entry's string resource.
 */
package com.quavatro.yihengim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavatro.yihengim.R;
import com.quavatro.yihengim.entities.TalkLongClickViewEntity;

import java.util.ArrayList;

/** The menu of a long-pressed chat message: one row per entry, showing its string. */
public class TalkLongClickViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<TalkLongClickViewEntity> list;

	/**
	 * The list is kept by reference, so changes to it show after notifyDataSetChanged.
	 */
	public TalkLongClickViewAdapter(Context context, ArrayList<TalkLongClickViewEntity> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives an empty menu.
		return list == null ? 0 : list.size();
	}

	@Override
	public TalkLongClickViewEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row layout's root must be a TextView, because getView casts the whole row to
			// one.
			convertView = inflater.inflate(R.layout.custom_contenxt_menu_item, parent, false);
		}
		((TextView) convertView).setText(list.get(position).resourceId);
		return convertView;
	}
}
