/*
 * Reads the "content" and "imgList" extras and makes sure the list contains content. The list then
 * feeds a ViewPager whose adapter creates one MaskImageView per page. The activity registers with
 * QYXApplication's instance in onCreate and unregisters in onDestroy.
 */
package com.quavatro.yihengim.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.alvotor.ui.MaskImageView;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;

import java.util.ArrayList;

/**
 * Shows pictures full screen, one a page: "imgList" (local paths or URLs), opened at "content".
 * A tap closes it.
 */
public class PictureShowActivity extends Activity {

	private ArrayList<String> imgList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_show);
		QYXApplication.getInstance_2().addActivity(this);

		String content = getIntent().getStringExtra("content");
		imgList = getIntent().getStringArrayListExtra("imgList");
		// A missing list, or one without content, is replaced by a one-item list holding content,
		// so indexOf below never returns -1. For example, content "a" with the list ["b","c"]
		// shows only "a".
		if (imgList == null || !imgList.contains(content)) {
			imgList = new ArrayList<String>();
			imgList.add(content);
		}
		ViewPager pager = (ViewPager) findViewById(R.id.picture_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imgList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is the view itself: instantiateItem returns the image it
				// added, and destroyItem removes it.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				MaskImageView image = new MaskImageView(PictureShowActivity.this);
				image.SetUrl(imgList.get(position));
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setCurrentItem(imgList.indexOf(content));
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance_2().removeActivity(this);
		super.onDestroy();
	}
}
