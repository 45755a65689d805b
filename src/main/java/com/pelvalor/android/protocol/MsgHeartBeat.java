/*
 * Heartbeat packet with the same body as a login: customer id, auth string and login type.
 */
package com.pelvalor.android.protocol;

import com.pelvalor.android.message.type.MsgType;

/**
 * 
 * 协议 心跳的消息
 *
 */
public class MsgHeartBeat extends MsgBase {
	private static final long serialVersionUID = 1L;

	public long from_cust_id;
	public String login_auth = "";
	public byte login_type = Constants.MSG_CHAT_TYPE;

	public MsgHeartBeat() {
		// Fixed at 62 - 16 = 46 from MSG_LOGIN_LEN, with msg_type set to MSG_HEART_BAET (6).
		this.len = Constants.MSG_LOGIN_LEN - 16;
		this.msg_type = MsgType.MSG_HEART_BAET;
	}

	@Override
	public String toString() {
		return "MsgHeartBeat [login_type=" + login_type + ", from_cust_id=" + from_cust_id + ", login_auth=" + login_auth + ", start=" + start + ", len=" + len
				+ ", msg_no=" + msg_no + ", msg_type=" + msg_type + ", msg_id=" + msg_id + ", check_code=" + check_code + ", end=" + end + "]";
	}

}
