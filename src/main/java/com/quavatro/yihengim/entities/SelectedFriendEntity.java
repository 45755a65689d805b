/*
 * Pairs a FriendEntity with a selection state, and the constructor starts every entry at 1.
 */
package com.quavatro.yihengim.entities;

import com.pelvalor.android.entity.FriendEntity;

public class SelectedFriendEntity {
	/**
	 * 0,disable;1,false 2,select
	 */
	public int selectedStatus;
	public FriendEntity friend;

	public SelectedFriendEntity(FriendEntity friend) {
		this.friend = friend;
		this.selectedStatus = 1;
	}
}
