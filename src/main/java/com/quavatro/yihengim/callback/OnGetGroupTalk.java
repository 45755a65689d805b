/*
 * Declares success with a user id and a GetGroupMessageDetailResult, and failure with a message.
 */
package com.quavatro.yihengim.callback;

import com.quavatro.yihengim.invokeitems.GetGroupMessageDetail;

public interface OnGetGroupTalk {
	public void onSucceeful(String userId, GetGroupMessageDetail.GetGroupMessageDetailResult data);
	public void onFailed(String msg);
}
