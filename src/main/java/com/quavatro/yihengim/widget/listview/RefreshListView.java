package com.quavatro.yihengim.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.yihengim.R;

/**
 * A list that refreshes when its top is pulled down past a threshold and released, and loads
 * more when its footer is tapped or its end is pulled up. The header and footer are list header
 * and footer views, so the adapter hands out null for their positions.
 */
public class RefreshListView extends ListView {

	public interface IRefreshListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final TextView headerText;
	private final TextView footerText;
	private final int threshold;
	private IRefreshListViewListener listener;
	private boolean refreshing, loadingMore, pullLoadEnable;
	private float lastY = -1, pulledY;
	private int headerHeight;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		LinearLayout header = new LinearLayout(context);
		header.addView(headerText, LinearLayout.LayoutParams.MATCH_PARENT, 0);
		addHeaderView(header);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setPadding(0, threshold / 4, 0, threshold / 4);
		footerText.setText(R.string.load_more);
		footerText.setVisibility(View.GONE);
		footerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(footerText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addFooterView(footer);
	}

	public void setRefreshListViewListener(IRefreshListViewListener listener) {
		this.listener = listener;
	}

	/** Shows or hides the load-more footer. */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loadingMore = false;
		footerText.setText(R.string.load_more);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pulledY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			pulledY += dy;
			if (!refreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || dy > 0)) {
				setHeaderHeight((int) (headerHeight + dy / 2));
				headerText.setText(headerHeight > threshold ? R.string.refresh_release : R.string.refresh_pull);
			}
			break;
		default:
			lastY = -1;
			if (!refreshing && headerHeight > threshold) {
				refreshing = true;
				setHeaderHeight(threshold);
				headerText.setText(R.string.refresh_loading);
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			if (pulledY < -threshold && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		headerHeight = Math.max(height, 0);
		headerText.getLayoutParams().height = headerHeight;
		headerText.requestLayout();
	}

	private void startLoadMore() {
		if (pullLoadEnable && !loadingMore && listener != null) {
			loadingMore = true;
			footerText.setText(R.string.load_more_loading);
			listener.onLoadMore();
		}
	}
}
