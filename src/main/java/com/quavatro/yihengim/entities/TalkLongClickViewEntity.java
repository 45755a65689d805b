/*
 * Serializable pair of an integer type and a resource id, set by the constructor and publicly
 * writable.
 */
package com.quavatro.yihengim.entities;

import java.io.Serializable;

public class TalkLongClickViewEntity implements Serializable{
	/**
	 * 针对聊天长按点击提示框的实体bean
	 */
	private static final long serialVersionUID = 1L;
	public int type;
	public int resourceId;
	public TalkLongClickViewEntity(int _type,int _resourceId){
		this.type = _type;
		this.resourceId = _resourceId;
	}
}
