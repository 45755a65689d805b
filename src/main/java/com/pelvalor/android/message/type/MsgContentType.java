package com.pelvalor.android.message.type;

/**
 * 类类型描述：消息类型
 */
public class MsgContentType {
	
	/**
	 * 描述：文本
	 */
	public static final int TEXT = 1;
	
	/**
	 * 描述：系统
	 */
	public static final int SYSTEM = 1;
	
	/**
	 * 描述：图片
	 */
	public static final int PIC = 2;
	
	/**
	 * 描述：gif图
	 */
	public static final int GIF = 3;
	
	/**
	 * 描述：语音
	 */
	public static final int AUDIO = 4;
	
	/**
	 * 描述：视频
	 */
	public static final int VIDEO = 5;
	
	/**
	 * 描述：文件类型
	 */
	public static final int FILE = 6;
	
	/**
	 * 描述：注册邀请
	 */
	public static final int REGISTER_INVITE = 7;
	
	/**
	 * 描述：好友邀请
	 */
	public static final int FRIEND_INVITE = 8;
	
	/**
	 * 描述：确认邀请
	 */
	public static final int CONFIRM_INVITE = 9;
	
	/**
	 * 描述：通过好友验证
	 */
	public static final int ACCESS_FRIEND_VERIFY = 10;
	
	/**
	 * 描述：新闻
	 */
	public static final int NEWS = 11;
	
	/**
	 * 描述：活动
	 */
	public static final int ACTIVITY = 12;
	
	/**
	 * 描述：商务类型
	 */
	public static final int BUSINESS = 13;
	
	/**
	 * 描述：修改相片
	 */
	public static final int PHOTO_UPDATE = 14;
	
	/**
	 * 描述：gif表情
	 */
	public static final int GIF_EXP = 16;
	
	/**
	 * 描述：位置信息
	 */
	public static final int LOCATION = 17;
	
	/**
	 * 描述：注册成功
	 */
	public static final int REGISTER_SUCCESSED = 18;
	
	/**
	 * 描述：入群
	 */
	public static final int ENTRY_GROUP_TALK = 19;
	
	/**
	 * 描述：退出群
	 */
	public static final int QIUT_GROUP_TALK = 20;
	
	/**
	 * 群名称被修改
	 */
	public static final int ALTER_GROUP_TALK_NAME = 21;

	/**
	 * 群描述被修改
	 */
	public static final int ALTER_GROUP_TALK_INTRO = 22;

	/**
	 * 接受加入机构
	 */
	public static final int ACCEPT_JOIN_ORG = 23;
	
	/**
	 * 群聊，申请进群
	 */
	public static final int APPLY_JOIN_GROUP_TALK = 25;
	
	/**
	 * 更新群头像
	 */
	public static final int GROUP_TALK_PHOTO_UPDATE = 26;

	/**
	 * 群聊被删除
	 */
	public static final int GROUP_TALK_DELETE = 27;
	
	/**
	 * 推荐好友
	 */
	public static final int RECOMMEND_FRIENDS = 28;
	
	/**
	 * 名片
	 */
	public static final int RECOMMEND_INFO = 29;
	
	/**
	 * 删除好友
	 */
	public static final int DELETE_FRIEND = 30;
	
	/**
	 * 个人名片
	 */
	public static final int BUSINESS_CRAD = 31;
	
	/**
	 * 描述：红包
	 */
	public static final int RED = 32;
	
	/**
	 * 描述：已领取红包系统消息
	 */
	public static final int RECEIVED_RED_SYSTEM_MSG = 33;
	
	/**
	 * 描述：请求视频通话
	 */
	public static final int REQUEST_VIDEO_CHAT = 34;
	
	/**
	 * 描述：拒绝视频通话
	 */
	public static final int REFUSE_VIDEO_CHAT = 35;
	
	/**
	 * 描述：视频通话时对方正忙
	 */
	public static final int BUSY_VIDEO_CHAT = 36;
	
	/**
	 * 描述：取消呼叫(请求视频时)
	 */
	public static final int CANCEL_CALL_VIDEO_CHAT = 37;
	
	/**
	 * 撤回消息
	 */
	public static final int WITHDRAW_MSG = 39;
	
	/**
	 * 动态发布
	 */
	public static final int DYNAMIC_NEW_DYNAMIC_PUBLISH = 40;
	
	/**
	 * 动态回复
	 */
	public static final int DYNAMIC_NEW_REPLY = 41;

	/**
	 * 费用报销
	 */
	public static final int OA_EXPENSE = 47;
	
	/**
	 * 审批
	 */
	public static final int OA_APPROVAL = 48;
	
	/**
	 * 描述：任务
	 */
	public static final int OA_TASK = 49;
	
	/**
	 * 描述：公告
	 */
	public static final int OA_NOTICE = 50;
	
	
}
