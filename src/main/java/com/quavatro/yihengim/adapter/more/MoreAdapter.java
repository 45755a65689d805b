package com.quavatro.yihengim.adapter.more;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvalor.android.weight.view.MyGridView;
import com.quavatro.yihengim.R;

import java.util.ArrayList;

public class MoreAdapter extends PagerAdapter
{
	private IMoreOnClickListener mIMoreOnClickListener;
	private Context _context;
	private LayoutInflater _inflater;
	private final int ONE_PAGE_COUNT = 8;
	private ArrayList<MoreEntity> arrayList;
	
	public MoreAdapter(int chatType, Context context, IMoreOnClickListener _IMoreOnClickListener)
	{
		_context = context;
		_inflater = LayoutInflater.from(context);
		mIMoreOnClickListener = _IMoreOnClickListener;
		initData(chatType);
	}
	
	@Override
	public int getCount()
	{
		return (arrayList.size() - 1 + ONE_PAGE_COUNT) / ONE_PAGE_COUNT;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		ViewPager pViewPager = ((ViewPager) container);
		
		ArrayList<MoreEntity> selectedList = new ArrayList<MoreEntity>();
		int nextIndex = Math.abs(Math.min(arrayList.size() - position*ONE_PAGE_COUNT, ONE_PAGE_COUNT));
		
		for(int i = position*ONE_PAGE_COUNT; i < position*ONE_PAGE_COUNT + nextIndex; i++)
		{
			selectedList.add(arrayList.get(i));
		}
		
		View view = _inflater.inflate(R.layout.gif_grid, null);
		
        MyGridView gridView = (MyGridView) view.findViewById(R.id.yutumei_gridview);  
        gridView.setAdapter(new MoreGridAdapter(_context, selectedList, mIMoreOnClickListener));
        
        pViewPager.addView(view);
        
		return view;
	}
	
	@Override  
    public void destroyItem(ViewGroup collection, int position, Object view)
	{  
        ((ViewPager) collection).removeView((View) view);
    }
	
	private void initData(int chatType)
	{
		arrayList = new ArrayList<MoreEntity>();
	
		MoreEntity moreEntity01 = new MoreEntity(R.drawable.action_take_photo_selector,
				R.string.action_take_photo, 1);
		
		MoreEntity moreEntity02 = new MoreEntity(R.drawable.action_pick_image_selector, 
				R.string.action_pick_image, 2);
		
		MoreEntity moreEntity03 = new MoreEntity(R.drawable.action_location_selector,
				R.string.action_location, 3);
		
		MoreEntity moreEntity04 = new MoreEntity(R.drawable.action_file_selector,
				R.string.action_file, 4);

		arrayList.add(moreEntity01);
		arrayList.add(moreEntity02);
		arrayList.add(moreEntity03);
		arrayList.add(moreEntity04);
	}
}
