package com.pelvalor.android.message.type;

/**
 * 类型描述：与我聊天的用户类型
 */
public class AccountType {
	/**
	 * 描述：朋友
	 */
	public static final int FRIEND = 1;
	/**
	 * 描述：系统帐号
	 * 10000：群助手 群通知
	 * 10002:系统消息
	 * 
	 */
	public static final int SYSTEM = 2;
	/**
	 * 描述：公众号
	 * 
	 */
	public static final int PUBLIC_NUM = 3;
}
