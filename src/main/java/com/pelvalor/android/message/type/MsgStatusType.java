package com.pelvalor.android.message.type;

/**
 * 类类型描述：消息发送状态码
 */
public class MsgStatusType {

	/**
	 * 描述：发送成功。
	 */
	public static final int SEND_MSG_SUCCESS = 200;
	
	/**
	 * 描述：发送失败。
	 */
	public static final int SEND_MSG_FAILED = 203;

	/**
	 * 描述：在其它设备上登陆。
	 */
	public static final int SIGN_IN_OTHER_DEVICE = 401;
	
	/**
	 * 描述：非好友，状态码。
	 */
	public static final int NON_FRIEND = 403;
	
	/**
	 * 描述：不在群聊天中。
	 */
	public static final int NO_IN_CHAT = 404;
	
	
}
