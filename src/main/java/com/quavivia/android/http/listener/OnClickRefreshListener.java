package com.quavivia.android.http.listener;

public interface OnClickRefreshListener {
	void OnClickRefresh();
}
