package com.quavivia.android.http.listener;

public interface OnMediaPlayerListener {
	void onSeekComplete(int currentMills, int totalMills, int videoWidth, int videoHeight);

	void onPlayComplete();

	void onFail(String reason);
}
