package com.pelvalor.android.message.type;

/**
 * 类类型描述：数据包类型类
 */
public class PacketType {

	/**
	 * 描述：系统类型 (只用于协议上面的解析)
	 */
	public static final int SYSTEM = 0;
	
	/**
	 * 描述：个人消息
	 */
	public static final int PERSONAL = 1;
	
	/**
	 * 描述：群消息
	 */
	public static final int GROUP = 2;
	
}
