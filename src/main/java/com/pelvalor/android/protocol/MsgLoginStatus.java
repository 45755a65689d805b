/*
 * Server reply to a login, where status_code zero means success. It has no constructor, so len and
 * msg_type stay zero until assigned.
 */
package com.pelvalor.android.protocol;

/**
 * 
 * 协议 服务器返回的登陆状态
 *
 */
public class MsgLoginStatus extends MsgBase {
	private static final long serialVersionUID = 1L;
	public long from_cust_id; // 客户
	public byte login_type;  // 1：手机登陆，2：平板登陆
	public int status_code; // 0 表示登陆成功，其他表示登陆失败原因。
	
	@Override
	public String toString() {
		return "MsgLoginStatus [login_type=" + login_type + ", from_cust_id=" + from_cust_id + ", status_code=" + status_code + ", start=" + start + ", len=" + len
				+ ", msg_no=" + msg_no + ", msg_type=" + msg_type + ", msg_id=" + msg_id + ", check_code=" + check_code + ", end=" + end + "]";
	}
	

}
