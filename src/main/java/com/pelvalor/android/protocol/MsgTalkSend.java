/*
 * Outgoing chat packet. It copies login type and expiry from Constants, stamps msg_time at
 * construction, and carries sender, receiver, chat id and content. The inherited msg_no is stamped
 * separately, so the two timestamps are taken by separate calls.
 */
package com.pelvalor.android.protocol;

import com.pelvalor.android.message.type.MsgType;
import com.pelvalor.android.utilities.DateUtils;

/**
 * 
 * 协议 发送的聊天消息
 *
 */
public class MsgTalkSend extends MsgBase {
	private static final long serialVersionUID = 1L;

	public byte chat_type;     // 消息类型。1为个人消息。2为群消息，
	public byte login_type = Constants.MSG_CHAT_TYPE;
	public String login_auth = ""; // 登录验证
	public int msg_expire_time = Constants.MSG_EXPIRE_TIME; // 消息过期时间，-1:消息永不过期，秒为单位
	/**
	 * Taken from getCurrentSeconds when the object is built, not when it is sent.
	 */
	public long msg_time = DateUtils.getCurrentSeconds();              // 消息时间，秒
	public long chat_id;      // 是一个群，或者多人聊天的ID.
	public long from_cust_id; // 消息发送方
	public long to_cust_id;   // 消息发送到那
	public int content_len;
	public String content = "";

	public MsgTalkSend(){
		// Only msg_type is set here (3). len and content_len stay zero until assigned, unlike
		// login and heartbeat, which fix len in their constructors.
		this.msg_type =  MsgType.MSG_SENDS;
	}
	
	@Override
	public String toString() {
		return "MsgTalkSend [chat_type=" + chat_type + ", login_type=" + login_type + ", login_auth=" + login_auth + ", msg_expire_time=" + msg_expire_time
				+ ", msg_time=" + msg_time + ", chat_id=" + chat_id + ", from_cust_id=" + from_cust_id + ", to_cust_id=" + to_cust_id + ", content_len=" + content_len
				+ ", content=" + content + ", start=" + start + ", len=" + len + ", msg_no=" + msg_no + ", msg_type=" + msg_type + ", msg_id=" + msg_id
				+ ", check_code=" + check_code + ", end=" + end + "]";
	}
	

}
