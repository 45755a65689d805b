/*
 * One page of message views for display, plus a count of time entries on that page.
 */
package com.pelvalor.android.protocol;

import java.util.ArrayList;

/**
 * <p>
 * 描述：分页数据结构
 * <p>
 */
public class PageData {
	// 结果集
	private ArrayList<QyxMsgView> list = new ArrayList<QyxMsgView>();
	
	// 当前页，时间消息的条数
	public int time_msg_count=0;
	
	public PageData() {

	}

	/**
	 * 获取结果集数据
	 */
	public ArrayList<QyxMsgView> getList() {
		// Returns the stored list itself, so edits by the caller change this page.
		return list;
	}

	/**
	 * 设置结果集数据
	 */
	public void setList(ArrayList<QyxMsgView> list) {
		// Keeps the given reference; passing null makes getList return null.
		this.list = list;
	}

}
