/*
 * Feeds a GridView one image cell per ViewGif, showing the image named by each one's resourceId.
 * The position is the item id, and getItem returns the ViewGif itself for the click handler.
 */
package com.quavatro.yihengim.adapter.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quavatro.yihengim.R;
import com.quavatro.yihengim.utilities.ViewGif;

/** One page of the GIF panel: a cell per built-in GIF, showing its cover. */
public class GifGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ViewGif[] gifs;

	/**
	 * The array reference is kept, not copied; its length is the cell count.
	 */
	public GifGridAdapter(Context context, ViewGif[] gifs) {
		this.inflater = LayoutInflater.from(context);
		this.gifs = gifs;
	}

	@Override
	public int getCount() {
		return gifs.length;
	}

	@Override
	public ViewGif getItem(int position) {
		return gifs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused and only their image changes; the root of item_grid_image is
		// cast directly to ImageView.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_grid_image, parent, false);
		}
		((ImageView) convertView).setImageResource(gifs[position].resourceId);
		return convertView;
	}
}
