package com.quavivia.android.http.listener;

import com.quavivia.android.http.net.HttpInvokeItem;

public interface OnHttpRequestTextListener {
	void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath);

	void OnFail(boolean isCache, String reason);

	void OnProgress(long total_bytes, long downloaded_bytes);
}
