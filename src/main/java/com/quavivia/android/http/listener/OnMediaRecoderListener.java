package com.quavivia.android.http.listener;

public interface OnMediaRecoderListener {
	void onStart();

	void onFail(String errorMsg);

	void onOverDuration(int timeMills);

	void onOverMaxFileSize(int fileSizeBytes);
}
