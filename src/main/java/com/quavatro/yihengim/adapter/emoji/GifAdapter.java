package com.quavatro.yihengim.adapter.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pelvalor.android.weight.view.MyGridView;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.utilities.OnBuildInViewGifSelected;
import com.quavatro.yihengim.utilities.ViewGif;

public class GifAdapter extends PagerAdapter
{
	private OnBuildInViewGifSelected _onGifSelected;
	private Context _context;
	private LayoutInflater _inflater;
	private final static int ONE_PAGE_COUNT = 8;
	private int type = 0;
	
	public GifAdapter(Context context, int _type, OnBuildInViewGifSelected onGifSelected)
	{
		type = _type;
		_context = context;
		_inflater = LayoutInflater.from(context);
		_onGifSelected = onGifSelected;
	}
	
	@Override
	public int getCount()
	{
		return (new ViewGif(type).size() - 1 + ONE_PAGE_COUNT) / ONE_PAGE_COUNT;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		ViewGif mYutumeiGif = new ViewGif(type);
		
		int emoji_size = mYutumeiGif.size();
		
		ViewPager pViewPager = ((ViewPager) container);
		
		int maxIndex = Math.min((position + 1)*ONE_PAGE_COUNT, emoji_size);
		ViewGif[] grid = new ViewGif[maxIndex - position * ONE_PAGE_COUNT];
		
		if(emoji_size > position * ONE_PAGE_COUNT)
		{	
			int index = 0;
			for(int i=position*ONE_PAGE_COUNT; i<maxIndex; i++)
			{
				grid[index] = mYutumeiGif.getEmoji(i, type);
				index++;
			}
		}
		
		View view = _inflater.inflate(R.layout.gif_grid, null);
		
        MyGridView gridView = (MyGridView) view.findViewById(R.id.yutumei_gridview);  
        gridView.setAdapter(new GifGridAdapter(_context, grid));
        
        pViewPager.addView(view);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()  
        {  
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,  
                    long l)  
            {  
            	GifGridAdapter adapter = (GifGridAdapter)adapterView.getAdapter();
                _onGifSelected.onGifSelected(adapter.getItem(i));
            }  
        });
        
		return view;
	}
	
	@Override  
    public void destroyItem(ViewGroup collection, int position, Object view)
	{  
        ((ViewPager) collection).removeView((View) view);
    }
}
