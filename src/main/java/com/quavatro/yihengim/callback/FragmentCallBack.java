package com.quavatro.yihengim.callback;

/**
 * Fragment的回调接口，访问activity
 *
 */
public interface FragmentCallBack {
	/**
	 * 通知activity更新总的消息数
	 * @param chat_id
	 * @param msgCount
	 */
	public void updateMsgCount(String chat_id, int msgCount);
}
