package com.quavatro.yihengim.adapter.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelvalor.android.weight.edittext.Emoji;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.utilities.OnEmojiSelected;

public class EmojiAdapter extends PagerAdapter
{
	private OnEmojiSelected _onEmojiSelected;
	private Context _context;
	private LayoutInflater _inflater;
	private final static int ONE_PAGE_COUNT = 21;
	
	public EmojiAdapter(Context context, OnEmojiSelected onEmojiSelected)
	{
		_context = context;
		_inflater = LayoutInflater.from(context);
		_onEmojiSelected = onEmojiSelected;
	}
	
	@Override
	public int getCount()
	{
		return (new Emoji().size() - 1 + ONE_PAGE_COUNT) / ONE_PAGE_COUNT;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		Emoji mEmoji = new Emoji();
		
		int emoji_size = mEmoji.size();
		
		ViewPager pViewPager = ((ViewPager) container);
		
		int maxIndex = Math.min((position + 1)*ONE_PAGE_COUNT, emoji_size);
		Emoji[] grid = new Emoji[maxIndex - position * ONE_PAGE_COUNT];
		
		if(emoji_size > position * ONE_PAGE_COUNT)
		{	
			int index = 0;
			for(int i=position*ONE_PAGE_COUNT; i<maxIndex; i++)
			{
				grid[index] = mEmoji.getEmoji(i);
				index++;
			}
		}
		
		View view = _inflater.inflate(R.layout.emoji_grid, null);
		
        GridView gridView = (GridView) view.findViewById(R.id.emoji_grid);  
        gridView.setAdapter(new EmojiGridAdapter(_context, grid));
        
        pViewPager.addView(view);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()  
        {  
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,  
                    long l)  
            {  
            	EmojiGridAdapter adapter = (EmojiGridAdapter)adapterView.getAdapter();
                // the last cell of each page is the delete key
                if(i == adapter.getCount() - 1) {
                	_onEmojiSelected.onEmojiDeleted(adapter.getItem(i));
                } else {
                	_onEmojiSelected.onEmojiSelected(adapter.getItem(i));
                }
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
