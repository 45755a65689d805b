/*
 * Server reply to a chat send. It echoes chat type, ids and time, and status_code zero means the
 * send succeeded. No constructor sets len or msg_type.
 */
package com.pelvalor.android.protocol;

/**
 * 
 * 协议 服务器返回的消息发送状态
 *
 */
public class MsgTalkSendStatus extends MsgBase  {
	private static final long serialVersionUID = 1L;
	
	public byte chat_type;     // 消息类型。1为个人消息。2为群消息
	public byte login_type;    // 1：手机登陆，2：平板登陆
	public long chat_id;       // 是一个群，或者多人聊天的ID.
	public long from_cust_id;  // 消息发送方
	public long to_cust_id;    // 消息发送到那
	public int status_code;    // 0 表示消息发送成功，其他表示不同的原因。
	public long msg_time;     // 消息时间
	@Override
	public String toString() {
		// msg_time is left out of this text, so log lines do not show the echoed time.
		return "MsgTalkSendStatus [chat_type=" + chat_type + ", login_type=" + login_type + ", chat_id=" + chat_id + ", from_cust_id=" + from_cust_id
				+ ", to_cust_id=" + to_cust_id + ", status_code=" + status_code + ", start=" + start + ", len=" + len + ", msg_no=" + msg_no
				+ ", msg_type=" + msg_type + ", msg_id=" + msg_id + ", check_code=" + check_code + ", end=" + end + "]";
	}
	

}
