/*
 * Shared protocol values: frame start and end bytes, version, default login type, fixed packet
 * sizes and default expiry. Message classes copy them into their own fields when constructed.
 */
package com.pelvalor.android.protocol;

/**
 * 一些常量
 */
public class Constants {
	public static byte	MSG_START_SIGN 		= 0x02; 			// 缓冲区的开始标志
	public static byte	MSG_END_SIGN 		= 0x03; 			// 缓冲区的结束标志
	public static byte	MSG_CHAT_TYPE		= 0x01;			// 扩展字节。登陆时候标识1：手机，2：平板。，发送消息时候标识 是组内还是外
	public static byte	MSG_VERSION			= 0x01;			// 当前版本
	public static int	MSG_RECV_STATUS_LEN	= 37;			// 消息接收状态报文大小
	public static int	MSG_LOGIN_LEN		= 62;			// 消息登陆报文大小
	public static int	MSG_HEART_BEAT_LEN	= 62;			// 消息心跳报文大小
	public static int	MSG_TALK_SEND_LEN	= 95;			// 消息发送报文大小
	public static int	MSG_EXPIRE_TIME 	= -1;     // 消息过期时间，-1：消息永不失效，0：当前不在线消息失效，其他秒为单位。
}
