/*
 * Holds the application's broadcast action names as strings, each built by putting a package name
 * from QYXApplication in front of a fixed suffix. The fields are static final but are not
 * compile-time constants, so they are computed when the class is first initialized. That
 * initialization needs QYXApplication.getInstance() to return the application object by then. A
 * sender and a receiver match only when both use the same constant, because the string values
 * depend on the prefix at run time.
 */
package com.quavatro.yihengim;

public class BroadcastAction {

    /**
     * The prefix is added twice: if getAppPackageName returned p, the value would be
     * pp.message.update.download.file.status.
     */
    public static final String UPDATE_DOWNLAOD_FILE_STAUS = QYXApplication.getInstance().getAppPackageName() + QYXApplication.getInstance().getAppPackageName() + ".message.update.download.file.status";
    public final static String CLEAR_MSG_ACTION = QYXApplication.getInstance().getAppPackageName() + ".activity.clear.msg";// 读消息后发送广播，清除该会话的未读数
    public static final String ACTION_MSG_RECIVE = QYXApplication.getInstance().getAppPackageName() + ".message.recive";// 收到消息的通知action名
    public static final String ACTION_CLEAR_MSG_COUNT = QYXApplication.getInstance().getAppPackageName() + ".activity.clear.msg.count";
    public static final String ACTION_REFRESH_FRIEND = QYXApplication.getInstance().getAppPackageName() + ".refresh.friend.action";
    public static final String RESTART_APP_ACTION = QYXApplication.getInstance().getAppPackageName() + ".RESTART_APP_ACTION";
    public static final String ACTION_MESSAGE_AT = QYXApplication.getInstance().getAppPackageName() + ".talk.ACTION_MESSAGE_AT";
    public static final String CLEAR_TALK_MSG_ACTION = QYXApplication.getInstance().getAppPackageName() + ".activity.clear.talk_msg";// 清除群聊中的@消息
    public static final String MSG_ACTION = QYXApplication.getInstance().getAppPackageName() +".msg.action";
    public static final String DELETE_FRIEND_ACTION = QYXApplication.getInstance().getAppPackageName()+".class.delete.friend.action";
    public static final String ADD_FRIEND_ACTION = QYXApplication.getInstance().getAppPackageName()+".class.add.friend.action";
    public static final String ACTION_PUSH_MSG_RECIVE = QYXApplication.getInstance().getAppPackageName()+".push.recv.action";//收到推送调用后更新消息列表
    public static final String ACTION_MSG_SEND_STAUTS = QYXApplication.getInstance().getAppPackageName()+".talk.send.status.action";// 发送消息的状态
    public static final String ACTION_FRIENDS_REQUEST = QYXApplication.getInstance().getAppPackageName()+".friends.request.action";// 更新好友请求数
    public static final String SHOW_NEW_FRIENDS_ACTION = QYXApplication.getInstance().getAppPackageName() + ".SHOW_NEW_FRIENDS_ACTION";
    public static final String ACTION_AUTH_EXPIRES = QYXApplication.getInstance().getAppPackageName() +".talk.ACTION_AUTH_EXPIRES";// 认证过期
    public static final String ACTION_CONN_STAUTS = QYXApplication.getInstance().getAppPackageName() +".conn.status.action";// 连接状态
    /**
     * No dot separates the prefix from the suffix, so a prefix p yields
     * pcom.circle.service.chat.list.msg.
     */
    public static final String TAKEING_MSG_TOP_MSG = QYXApplication.getInstance().getAppPackageName()+"com.circle.service.chat.list.msg";
    public static final String GET_TALKDETAIL_ACTION = QYXApplication.getInstance().getAppPackageName()+".activity.talk.action";

    /**
     * From here on, most names use getPackageName instead of getAppPackageName. Their prefix
     * matches the earlier names only when both methods return the same string.
     */
    public static final String DISCOVER_UNREAD_COUNT_ACTION = QYXApplication.getInstance().getPackageName() + ".activity.dynamic.DISCOVER_UNREAD_COUNT_ACTION";
    public static final String LABEL_ADD_LABEL_ACTION = QYXApplication.getInstance().getPackageName() + ".activity.label.LABEL_ADD_LABEL_ACTION";
    public static final String ACTION_REFRESH_MOVEMENT = QYXApplication.getInstance().getPackageName() + ".activity.movemenet.REFRESH_MOVEMENT_ACTION";

    public static final String ACTION_REFRESH_AVATAR =QYXApplication.getInstance().getPackageName() + ".activity.talk.ACTION_REFRESH_AVATAR";//刷新头像
    public static final String ACTION_CLOSE_DIALOG_LOADING_ACTIVITY = QYXApplication.getInstance().getPackageName() + ".activity.talk.ACTION_CLOSE_DIALOG_LOADING_ACTIVITY";//关闭DialogActivity
    public static final String REFRESH_PUBLIC_LIST_ACTION =QYXApplication.getInstance().getPackageName() + ".activity.publicnum.REFRESH_PUBLIC_LIST_ACTION";
    /**
     * This one uses getAppPackageName, unlike the names around it, so its prefix follows the
     * earlier group.
     */
    public static final String ACTION_REFRESH_ORG = QYXApplication.getInstance().getAppPackageName() + ".activity.company.ACTION_REFRESH_ORG";
    public static final String ACTION_REFUSE_VIDEO_CHAT = QYXApplication.getInstance().getPackageName() + ".activity.video.ACTION_REFUSE_VIDEO_CHAT";//拒绝视频聊天
    public static final String ACTION_CANCEL_CALL_VIDEO_CHAT = QYXApplication.getInstance().getPackageName() + ".activity.video.ACTION_CANCEL_CALL_VIDEO_CHAT";//取消视频聊天
    public static final String ACTION_CANCEL_ADD_OFF_LINE_VIDEO_CHAT = QYXApplication.getInstance().getPackageName() + ".activity.video.ACTION_CANCEL_ADD_OFF_LINE_VIDEO_CHAT";//取消添加离线视频聊天
    public static final String ACTION_CANCEL_REMOVE_OFF_LINE_VIDEO_CHAT = QYXApplication.getInstance().getPackageName() + ".activity.video.ACTION_CANCEL_REMOVE_OFF_LINE_VIDEO_CHAT";//移除添加离线视频聊天

}
