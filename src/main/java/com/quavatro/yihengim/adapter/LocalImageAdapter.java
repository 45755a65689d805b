/*
 * Shows one album's pictures and ticks those found in a selection list that the adapter shares
 * with its caller. Ticks are worked out at bind time from selected.contains, so a change to that
 * list from either side shows after the next redraw.
 */
package com.quavatro.yihengim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvotor.ui.MaskImageView;
import com.pelvalor.android.weight.choosemorepic.PhotoAibum;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.quavatro.yihengim.R;

import java.util.ArrayList;
import java.util.List;

/** The pictures of one album in its order, the selected ones ticked. No album shows none. */
public class LocalImageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<PhotoItem> items;
	private ArrayList<PhotoItem> selected;

	public LocalImageAdapter(Context context, PhotoAibum aibum) {
		// The one-argument form starts with its own empty selection list.
		this(context, aibum, new ArrayList<PhotoItem>());
	}

	/** selected: the caller's list of picked pictures, which the ticks show. */
	public LocalImageAdapter(Context context, PhotoAibum aibum, ArrayList<PhotoItem> selected) {
		this.inflater = LayoutInflater.from(context);
		// A null album becomes an empty list, so getCount returns 0.
		this.items = aibum == null ? new ArrayList<PhotoItem>() : aibum.getBitList();
		// The list is stored by reference, not copied, so setSelectImage also changes the caller's
		// list.
		this.selected = selected;
	}

	/** Selects the picture at position alone. */
	public void setSelectImage(int position) {
		// Clearing before adding leaves exactly one picture selected after a successful call.
		selected.clear();
		selected.add(items.get(position));
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public PhotoItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_local_image, parent, false);
		}
		PhotoItem item = items.get(position);
		((MaskImageView) convertView.findViewById(R.id.local_image)).SetUrl(item.getPath());
		// contains compares with PhotoItem's equals, so a match depends on how that class compares
		// items.
		convertView.findViewById(R.id.local_image_selected).setVisibility(selected.contains(item) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
