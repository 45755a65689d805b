/*
 * Declares success with a GetFriends.getAllFriendResult and a no-argument failure callback.
 */
package com.quavatro.yihengim.callback;

import com.quavatro.yihengim.invokeitems.friends.GetFriends;

public interface OnGetAllClassmate {
	public void onSucceeful(GetFriends.getAllFriendResult result);
	
	public void onFail();
}
