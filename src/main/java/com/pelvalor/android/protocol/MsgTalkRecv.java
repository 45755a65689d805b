/*
 * Incoming chat packet. chat_type selects personal (1) or group (2), chat_id names the
 * conversation, and content carries the body. There is no constructor, so len and msg_type stay
 * zero until set.
 */
package com.pelvalor.android.protocol;

/**
 * 
 * 协议 收到的聊天消息
 *
 */
public class MsgTalkRecv extends MsgBase {
	private static final long serialVersionUID = 1L;

	public byte chat_type;             // 消息类型。1为个人消息。2为群消息，
	public long msg_time;              // 消息时间
	public long chat_id;               // 是一个群，或者多人聊天的ID.
	public long from_cust_id;          // 消息发送方
	public long to_cust_id;            // 消息发送到那
	/**
	 * Held apart from content and not computed from it.
	 */
	public int content_len;
	public String content = "";

	@Override
	public String toString() {
		return "MsgTalkRecv [chat_type=" + chat_type + ", msg_time=" + msg_time + ", chat_id=" + chat_id + ", from_cust_id=" + from_cust_id + ", to_cust_id="
				+ to_cust_id + ", content_len=" + content_len + ", content=" + content + ", start=" + start + ", len=" + len + ", msg_no=" + msg_no + ", msg_type="
				+ msg_type + ", msg_id=" + msg_id + ", check_code=" + check_code + ", end=" + end + "]";
	}

}
