/*
 * Feeds the search result list with QYXUserEntity rows. The constructor and setData install a
 * list, and addData appends the next page to it; each change calls notifyDataSetChanged. getView
 * reuses rows through a tagged holder and fills in the nickname, area, avatar and a sex icon.
 */
package com.quavatro.yihengim.activity.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.yihengim.R;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.QYXUserEntity;
import com.quavatro.yihengim.widget.RoundImageView;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter{

	private LayoutInflater mLayoutInflater = null;
	private ArrayList<QYXUserEntity> arrayList = new ArrayList<QYXUserEntity>();
	
	public SearchResultAdapter(Context _Context,ArrayList<QYXUserEntity> _ArrayList) {
		mLayoutInflater = LayoutInflater.from(_Context);
		// Keeps the caller's list itself, not a copy, so addData grows that same list.
		arrayList  = _ArrayList;
	}
	
	public void addData(ArrayList<QYXUserEntity> _ArrayList){
		arrayList.addAll(_ArrayList);
		notifyDataSetChanged();
	}
	
	public void setData(ArrayList<QYXUserEntity> _ArrayList){
		arrayList = _ArrayList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView draws no rows.
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList == null ? null : arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions; no stable id comes from the user data.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchResultViewHodler hodler = null;
		QYXUserEntity mQyxUserEntity = arrayList.get(position);
		// A new row is inflated without attaching it to parent, because the ListView adds it
		// itself; recycled rows reuse the holder stored in their tag.
		if(convertView == null){
			 hodler = new SearchResultViewHodler();
			convertView = mLayoutInflater.inflate(R.layout.item_search_result_layout, parent, false);
			hodler.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			hodler.areaTv = (TextView) convertView.findViewById(R.id.areaTv);
			hodler.sexIv = (ImageView) convertView.findViewById(R.id.sexIv);
			hodler.avatarIv = (RoundImageView) convertView.findViewById(R.id.avatar);
			convertView.setTag(hodler);
		}else{
			 hodler = (SearchResultViewHodler) convertView.getTag();
		}
		hodler.nameTv.setText(mQyxUserEntity.nickname);
		hodler.areaTv.setText(mQyxUserEntity.area);
		// The avatar URL is built from custid with the fixed argument 1.
		hodler.avatarIv.SetUrl(APIConfiguration.getAvatarUrlNormal(mQyxUserEntity.custid, 1));
		// Only sex 0 gets the woman icon; 1, 2 or any other value shows the man icon.
		if(mQyxUserEntity.sex==0){
			hodler.sexIv.setImageResource(R.drawable.icon_woman);
		}else{
			hodler.sexIv.setImageResource(R.drawable.icon_man);
		}
		return convertView;
	}
	
	
	private class SearchResultViewHodler{
		private TextView nameTv; //姓名 
		private TextView areaTv; //地区
		private ImageView sexIv; //性别
		private RoundImageView avatarIv;//头像
	}
	
}
