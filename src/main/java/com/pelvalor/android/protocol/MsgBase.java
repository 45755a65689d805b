/*
 * Header and trailer fields common to every protocol message. Subclasses add body fields, and the
 * sending ones set len and msg_type in their constructors.
 */
package com.pelvalor.android.protocol;

import com.pelvalor.android.utilities.DateUtils;

import java.io.Serializable;

/**
 * 消息的基本结构体
 *
 */
public class MsgBase implements Serializable{
	private static final long serialVersionUID = 1L;
	public byte start = Constants.MSG_START_SIGN; // 开始标记
	public int len; // 消息报文的长度。该长度不包括开始标志、长度、结束标志
	/**
	 * Stamped once at construction, so each instance keeps its own value.
	 */
	public long msg_no = DateUtils.getCurrentMills(); // 由客户端生成的消息编号。服务端回送消息到达确认包中，包含该编号。
	public short msg_type;
	public long msg_id; // 消息id。唯一标识。确认消息收到。
	public int check_code; // 发送消息时,不需要填。客户端接收她会计算是否一致。代表消息内容是否被篡改。
	public byte end = Constants.MSG_END_SIGN; // 结束标记
	public byte version = Constants.MSG_VERSION; // 当前版本
}
