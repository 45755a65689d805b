/*
 * Short command codes, one through eight, that each protocol message stores in msg_type to mark
 * login, login status, chat send and receive, send status, heartbeat, kick and receipt.
 */
package com.pelvalor.android.message.type;

/**
 * 类类型描述：消息Type
 */
public class MsgType {
	public static final short MSG_LOGIN = 0x0001; // 登陆命令
	public static final short MSG_LOGIN_STATUS = 0x0002; // 登陆状态
	public static final short MSG_SENDS = 0x0003; // 三元消息，群消息，会议消息
	public static final short MSG_SEND_STATUS = 0x0004; // 三元消息，群消息，的返回状态
	public static final short MSG_RECV = 0x0005; // 三元消息，群消息，会议消息
	public static final short MSG_HEART_BAET = 0x0006; // 心跳
	public static final short MSG_KICKED = 0x0007; // 提人了。
	public static final short MSG_RECV_STATUS = 0x0008; // 收消息命令。

}
