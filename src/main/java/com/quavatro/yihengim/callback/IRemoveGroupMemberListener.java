/*
 * Declares a callback reporting a group-member removal result as an integer state.
 */
package com.quavatro.yihengim.callback;

public interface IRemoveGroupMemberListener {
	
	void onRemoveGroupMemberResult(int state);

}
