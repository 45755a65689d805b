package com.pelvalor.android.message.type;

/**
 * <p>
 * 描述：菜单消息类型
 * <p>
 */
public class MenuMsgType {
	
	/**
	 * 描述：复制
	 */
	public static final int COPY = 1;
	/**
	 * 描述：转发
	 */
	public static final int FORWARD = 2;
	/**
	 * 描述：删除
	 */
	public static final int DELETE = 3;
	/**
	 * 描述：收藏
	 */
	public static final int COLLECT = 4;
	/**
	 * 描述：撤消
	 */
	public static final int WITHDRAW= 5;
	/**
	 * 描述：已读
	 */
	public static final int MARK_READ = 6;
	/**
	 * 描述：未读
	 */
	public static final int MARK_UNREAD = 7;
	
}
