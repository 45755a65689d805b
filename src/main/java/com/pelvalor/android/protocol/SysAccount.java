package com.pelvalor.android.protocol;

/**
 * 系统账号定义
 */
public class SysAccount {
	/**
	 * 消息同步。群通知、群助手
	 */
	public static final int TEAM = 10000;
	/**
	 * 消息同步。新闻
	 */
	public static final int NEWS = 10002;
	

	
}
