package com.quavatro.yihengim.adapter.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quavatro.yihengim.R;

import java.util.ArrayList;

public class MoreGridAdapter extends BaseAdapter
{
	private LayoutInflater _inflater;
	private IMoreOnClickListener mIMoreOnClickListener;
	private ArrayList<MoreEntity> arrayList;
	
	public MoreGridAdapter(Context context, ArrayList<MoreEntity> _arrayList, IMoreOnClickListener _IMoreOnClickListener)
	{
		arrayList = _arrayList;
		_inflater = LayoutInflater.from(context);
		mIMoreOnClickListener = _IMoreOnClickListener;
	}
	
	@Override
	public int getCount()
	{
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public MoreEntity getItem(int i)
	{
		return arrayList == null ? null : arrayList.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup)
	{
		final ViewHolder holder;
		if(view == null)
		{
			holder = new ViewHolder();
			view = _inflater.inflate(R.layout.item_more_layout, null);
		
			holder.type_btn = (Button)view.findViewById(R.id.type_btn);
			holder.type_name = (TextView)view.findViewById(R.id.type_name);
			
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)view.getTag();
		}
		holder.type_btn.setBackgroundResource(arrayList.get(i).imageResourceId);
		
		holder.type_name.setText(arrayList.get(i).textResourceId);
		
		holder.type_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mIMoreOnClickListener.onMoreClick(arrayList.get(i).moreType);
			}
		});
		return view;
	}
	
	class ViewHolder
	{
		private Button type_btn;
		private TextView type_name;
	}
}
