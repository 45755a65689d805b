/*
 * Adapter that shows AppEntity items in a list view, one cell per app with its logo loaded by URL
 * into a MaskImageView and its title as text. The list is held by reference, so changes made by
 * the caller appear after notifyDataSetChanged. Cells are reused through a view holder stored in
 * each view's tag.
 */
package com.quavatro.yihengim.activity.oa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.quavatro.yihengim.R;

import java.util.ArrayList;

public class OaModuleAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater = null;
	private ArrayList<AppEntity> arrayList = null;

	public OaModuleAdapter(Context _Context, ArrayList<AppEntity> _ArrayList) {
		arrayList = _ArrayList;
		mLayoutInflater = LayoutInflater.from(_Context);
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of throwing.
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList == null ? null : arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OaModuleViewHodler hodler;
		// Finding the child views happens only once per inflated cell; reused cells get them back
		// from the tag.
		if (null == convertView) {
			hodler = new OaModuleViewHodler();
			convertView = mLayoutInflater.inflate(R.layout.item_oa_module_layout, parent, false);
			hodler.resouceImage = (MaskImageView) convertView.findViewById(R.id.oa_module_type_iv);
			hodler.resouceText = (TextView) convertView.findViewById(R.id.oa_module_type_tv);
			convertView.setTag(hodler);
		} else {
			hodler = (OaModuleViewHodler) convertView.getTag();
		}

		// Every bind sets both logo and title, so a reused cell never keeps the previous app's
		// content.
		hodler.resouceImage.SetUrl(arrayList.get(position).logo);
		hodler.resouceText.setText(arrayList.get(position).title);

		return convertView;
	}

	private class OaModuleViewHodler {
		private MaskImageView resouceImage;
		private TextView resouceText;
	}

}
