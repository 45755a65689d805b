/*
 * Shows a full-size, centered, vertical overlay with two states. In the loading state the spinner
 * and loading title are shown and the image is hidden. In the click-to-refresh state the image and
 * title are shown and the spinner is hidden. The view enters the loading state when it is built,
 * and a 30-second timeout posted on a Handler switches it to click-to-refresh. Clicking the view
 * or its image while not loading returns it to loading and notifies the registered listener.
 * mIsLoading decides which title the setters apply at once.
 */
package com.alvotor.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavivia.android.http.listener.OnClickRefreshListener;
import com.pelvalor.android.http.R;

public class MaskLoadingView extends LinearLayout {
	private ImageView mImageIV;
	private TextView mTitleTV;
	private ProgressBar mProgressBar;
	/**
	 * Title shown in the click-to-refresh state; SetTitle replaces it.
	 */
	private String mTitle = "\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u013b\ufffd\ufffd\ufffd\u00bc\ufffd\ufffd\ufffd";
	/**
	 * Title shown while loading; SetLoadingTitle replaces it.
	 */
	private String mLoadingTitle = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
	private OnClickRefreshListener mOnClickRefreshListener;
	/**
	 * True between Loading and ShowClickRefresh; the click handler and the title setters read it.
	 */
	public boolean mIsLoading = true;
	/**
	 * Created with the no-argument constructor, so it posts to the Looper of the thread that
	 * builds the view.
	 */
	private Handler mTimeoutHandler = new Handler();
	
	/**
	 * Runs when a load has not ended within the timeout.
	 */
	private Runnable mTimeoutRunnable = new Runnable() {
		
		@Override
		public void run() {
			ShowClickRefresh();
		}
	};
	public MaskLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}
	
	public void OnClickRefresh(OnClickRefreshListener onClickRefreshListener)
	{
		mOnClickRefreshListener = onClickRefreshListener;
	}
	
	public void Loading()
	{
		mIsLoading = true;
		mImageIV.setVisibility(View.GONE);
		mTitleTV.setText(mLoadingTitle);
		mProgressBar.setVisibility(View.VISIBLE);
		// Removing first makes repeated Loading calls restart one 30,000 ms timer instead of
		// queuing several timeouts.
		mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
		mTimeoutHandler.postDelayed(mTimeoutRunnable, 30 * 1000);
	}
	
	public void ShowClickRefresh()
	{
		mIsLoading = false;
		mImageIV.setVisibility(View.VISIBLE);
		mTitleTV.setText(mTitle);
		mProgressBar.setVisibility(View.GONE);
		// Cancels a pending timeout so an ended load is not switched again later; when the timeout
		// itself calls this, nothing is left to remove.
		mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
	}
	
	/**
	 * The title is always stored, but the text changes only in the refresh state; while loading,
	 * it appears at the next ShowClickRefresh.
	 */
	public void SetTitle(String val)
	{
		mTitle = val;
		if (!mIsLoading)
		{
			mTitleTV.setText(mTitle);
		}
	}
	
	public void SetTitle(int resId)
	{
		mTitle = getResources().getString(resId);
		if (!mIsLoading)
		{
			mTitleTV.setText(mTitle);
		}
	}
	
	/**
	 * Mirror of SetTitle: the text updates at once only while loading.
	 */
	public void SetLoadingTitle(String val)
	{
		mLoadingTitle = val;
		if (mIsLoading)
		{
			mTitleTV.setText(mLoadingTitle);
		}
	}
	
	public void SetLoadingTitle(int resId)
	{
		mLoadingTitle = getResources().getString(resId);
		if (mIsLoading)
		{
			mTitleTV.setText(mLoadingTitle);
		}
	}
	
	public void SetClickImage(int resId)
	{
		mImageIV.setImageResource(resId);
	}
	
	private void Init(Context context)
	{
		// The listener is set on both the container and the image, so a tap on either triggers a
		// refresh.
		setOnClickListener(mClickListener);
		LayoutParams mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(mLayoutParams);
		
		mImageIV = new ImageView(context);
		mImageIV.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mImageIV.setVisibility(GONE);
		mImageIV.setOnClickListener(mClickListener);
		
		mTitleTV = new TextView(context);
		mTitleTV.setTextColor(Color.rgb(102, 102, 102));
		LayoutParams mTitleLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels, so the 20-pixel gap above the title does not scale with
		// density.
		mTitleLayoutParams.setMargins(0, 20, 0, 0);
		mTitleTV.setLayoutParams(mTitleLayoutParams);
		mTitleTV.setText(mLoadingTitle);
		
		mProgressBar = new ProgressBar(context);
		mProgressBar.setIndeterminate(true);
		mProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.anim.progress_rorate_loading));
		mProgressBar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		// Adding order sets the vertical stack: image or spinner above, title below.
		addView(mImageIV);
		addView(mProgressBar);
		addView(mTitleTV);
		
		// Starts the timeout, so a view that is never updated shows click-to-refresh after 30
		// seconds.
		Loading();
		requestLayout();
	}
	
	private OnClickListener mClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Taps during a load are ignored, so the listener fires once per refresh.
			if (!mIsLoading)
			{
				// The state switches before the listener runs, so the listener sees loading and
				// may call ShowClickRefresh itself to end it.
				Loading();
				
				if (mOnClickRefreshListener != null)
				{
					mOnClickRefreshListener.OnClickRefresh();
				}				
			}
		}
	};
}
