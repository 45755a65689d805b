/*
 * Login request carrying customer id, auth string and login type. Its body matches the heartbeat
 * packet field for field; only msg_type differs.
 */
package com.pelvalor.android.protocol;

import com.pelvalor.android.message.type.MsgType;

/**
 * 
 * 协议 登陆的消息
 *
 */
public class MsgLoginSend extends MsgBase  {
	private static final long serialVersionUID = 1L;
	
	public long from_cust_id;
	public String login_auth = "";
	public byte login_type = Constants.MSG_CHAT_TYPE;
	
	public MsgLoginSend(){
		// 62 - 16 = 46, the same length the heartbeat uses, with msg_type set to MSG_LOGIN (1).
		this.len = Constants.MSG_LOGIN_LEN -16;
		this.msg_type = MsgType.MSG_LOGIN;
	}
	
	@Override
	public String toString() {
		return "MsgLoginSend [login_type=" + login_type + ", from_cust_id=" + from_cust_id + ", login_auth=" + login_auth + ", start=" + start + ", len=" + len 
				+ ", msg_no=" + msg_no + ", msg_type=" + msg_type + ", msg_id=" + msg_id + ", check_code=" + check_code + ", end=" + end + "]";
	}
	

}
