package com.quavivia.android.http.listener;

public interface OnUploadFileListener {
	void OnSuccess(String key, String response);

	void OnFail(String key, String reason);
}
