package com.pelvalor.android.protocol;

/**
 * <p>
 * 描述：QyxMsg显示类。
 * <p>
 */
public class QyxMsgView {
	/**
	 * msg is null until assigned; no constructor fills it.
	 */
	public QyxMsg msg;
	// 是否加载中
	public boolean is_loading = false;
	// 音频播放。
	public boolean is_playing = false;
	public int index = 0;
}
