/*
 * Feeds a GridView one image cell per Emoji in the given array, in array order. The position
 * doubles as the item id, and getItem returns the Emoji itself so a click handler can read it.
 */
package com.quavatro.yihengim.adapter.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelvalor.android.weight.edittext.Emoji;
import com.quavatro.yihengim.R;

/** One page of the emoji panel: a cell per emoji, the last one the delete key. */
public class EmojiGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Emoji[] emojis;

	/**
	 * The array reference is kept, not copied; its length fixes getCount, so an empty array gives
	 * an empty page.
	 */
	public EmojiGridAdapter(Context context, Emoji[] emojis) {
		this.inflater = LayoutInflater.from(context);
		this.emojis = emojis;
	}

	@Override
	public int getCount() {
		return emojis.length;
	}

	@Override
	public Emoji getItem(int position) {
		return emojis[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused and only its image is replaced; the inflated root is cast
		// straight to ImageView, so item_grid_image must have an ImageView as its root.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_grid_image, parent, false);
		}
		((ImageView) convertView).setImageResource(emojis[position].resourceId);
		return convertView;
	}
}
