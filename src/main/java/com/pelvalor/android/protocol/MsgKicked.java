/*
 * Server notice that removes this client from the session. It has no constructor, so len and
 * msg_type stay zero until they are assigned.
 */
package com.pelvalor.android.protocol;

/**
 * 
 * 协议 被服务器，提下线的消息
 *
 */
public class MsgKicked extends MsgBase {
	private static final long serialVersionUID = 1L;
	public long from_cust_id; // 客户
	public byte login_type;  // 1：手机登陆，2：平板登陆
	public int status_code; // 0 表示在其它设备登陆。或者token过期了。返回提下线的消息

	@Override
	public String toString() {
		// Log lines carry the label MsgLoginStatus, the same label the login-status class uses.
		return "MsgLoginStatus [login_type=" + login_type + ", from_cust_id=" + from_cust_id + ", status_code=" + status_code + ", start=" + start + ", len=" + len
				+ ", msg_no=" + msg_no + ", msg_type=" + msg_type + ", msg_id=" + msg_id + ", check_code=" + check_code + ", end=" + end + "]";
	}
}
