/*
 * Receipt packet sent by the client for a message, keyed by the inherited msg_id and by
 * from_cust_id, the receiver.
 */
package com.pelvalor.android.protocol;

import com.pelvalor.android.message.type.MsgType;

/**
 * 
 * 协议 客户端 发送自己。删除离线
 *
 */
public class MsgRecvStatus extends MsgBase  {
	private static final long serialVersionUID = 1L;
	
	public long from_cust_id; // 谁收的这条消息。
	public byte login_type = Constants.MSG_CHAT_TYPE;  // 1：手机登陆，2：平板登陆
	
	
	public MsgRecvStatus(){
		// 37 - 16 = 21 from MSG_RECV_STATUS_LEN, with msg_type set to MSG_RECV_STATUS (8).
		this.len = Constants.MSG_RECV_STATUS_LEN - 16;
		this.msg_type = MsgType.MSG_RECV_STATUS;
	}

	@Override
	public String toString() {
		return "MsgRecvStatus [login_type=" + login_type + ", from_cust_id=" + from_cust_id + ", start=" + start + ", len=" + len
				+ ", msg_no=" + msg_no + ", msg_type=" + msg_type + ", msg_id=" + msg_id + ", check_code=" + check_code + ", end=" + end + "]";
	}
}
