/*
 * Declares a callback that hands over a list of GroupMemberEntity objects.
 */
package com.quavatro.yihengim.callback;

import com.pelvalor.android.entity.GroupMemberEntity;

import java.util.ArrayList;

public interface IGetGroupMembersListener {
	
	void getGroupMembers(ArrayList<GroupMemberEntity> members);

}
