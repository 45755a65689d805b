package com.quavatro.yihengim.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.message.type.MsgContentType;
import com.pelvalor.android.protocol.QyxMsg;
import com.quavatro.yihengim.BroadcastAction;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.PushServiceConn;
import com.quavatro.yihengim.activity.SignInOnOtherDeviceDialog;
import com.quavatro.yihengim.configuration.ShareData;

import java.text.MessageFormat;

public class PushMsgReceiver extends BroadcastReceiver
{
	private Context mContext;
	private TalkMsgManager talkMsgManager = new TalkMsgManager();
	private PushMsgReceiverHandle mPushMsgReceiverHandle = null;
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		mContext = context;
		mPushMsgReceiverHandle = new PushMsgReceiverHandle(mContext);
		
		if (intent.getAction().equals(BroadcastAction.ACTION_PUSH_MSG_RECIVE)) 
		{
			QyxMsg message = intent.getExtras().getParcelable("message");
			boolean is_last_msg = intent.getBooleanExtra("is_last_msg", true);
			
			operRecvMsg(message, is_last_msg);
		} 
		else if (intent.getAction().equals(BroadcastAction.ACTION_FRIENDS_REQUEST))
		{
			QyxMsg message = intent.getExtras().getParcelable("message");
			
			if (message != null) {
				mPushMsgReceiverHandle.showNotification(
							String.valueOf(message.chat_id), 1,
							message.from_cust_name, message.content, message, 0, 0);
			}
		} 
		else if (intent.getAction().equals(BroadcastAction.ACTION_AUTH_EXPIRES))
		{	
			PushServiceConn mPushServiceConn = PushServiceConn.getInstance(mContext);
			mPushServiceConn.stopChatService();

			Intent mIntent = new Intent(mContext, SignInOnOtherDeviceDialog.class);
			mIntent.putExtra("type", 401);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(mIntent);
		}
	}
	
	public void operRecvMsg(QyxMsg message, boolean is_last_msg)
	{
		boolean isCurChat = false;
		int unreadCount = 0;
		boolean is_notify = false;
		boolean is_at = false;
		boolean is_read = false;
		boolean is_add_total = true;

		if (message.msg_type.equals("7")) 
		{	
			PushServiceConn mPushServiceConn = PushServiceConn.getInstance(mContext);
			mPushServiceConn.stopChatService();

			Intent mIntent = new Intent(mContext, SignInOnOtherDeviceDialog.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(mIntent);
		} 
		else 
		{
			if(message.category == MsgContentType.DELETE_FRIEND) {
				mPushMsgReceiverHandle.receiveDeleteFriend(message);
			} else if (message.category == MsgContentType.GROUP_TALK_PHOTO_UPDATE
					|| message.category == MsgContentType.PHOTO_UPDATE) {
				mPushMsgReceiverHandle.receivePhotoUpdate(message, message.category);
			} else {
				// 是否是已读消息
				QYXApplication.IS_REFRESH_TOP_MSG = true;
				if (String.valueOf(message.from_cust_id).equals(QYXApplication.getCustId())) {
					is_read = true;
				}
				// 是否是当前聊天
				isCurChat = mPushMsgReceiverHandle.isCurrentChat(message);

				if (isCurChat) {

					Bundle bundle = new Bundle();
					bundle.putParcelable("message", message);

					Intent intent = new Intent();
					intent.setAction(BroadcastAction.ACTION_MSG_RECIVE);
					intent.putExtras(bundle);
					mContext.sendBroadcast(intent);
				} 
				
				if (QYXApplication.PAGE.PAGE_TALK == (ShareData.getInstance().getCurPage())) {

					if(is_last_msg) {
						// 刷新聊天最近的一条消息
						Bundle bundle = new Bundle();
						bundle.putParcelable("message", message);
	
						Intent intent = new Intent();
						intent.setAction(BroadcastAction.TAKEING_MSG_TOP_MSG);
						intent.putExtras(bundle);
						mContext.sendBroadcast(intent);
					}					
				} else {
					QYXApplication.IS_REFRESH_TOP_MSG = true;
				}
				// 刷新未读信息总数
				unreadCount = QYXApplication.config.getUnreadChatMsgCount();

				// 是否开启了免打扰
				if (message.chat_type == 2) {
					GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
					GroupTalkEntity groupTalkEntity = groupTalkDbManager.getSingleCircle(message.chat_id);
					if (groupTalkEntity.is_remind == 1) {
						is_add_total = false;
					}
				} else {
					FriendEntity entity = FriendDB.getFriend(String.valueOf(message.from_cust_id));
					if (entity != null && entity.is_remind == 1) {
						is_add_total = false;
					}
				}

				// 刷新页面未读总数，包括底部状态栏
				// A message already read (the user's own, or shown in the chat on screen) is not counted.
				boolean isShownInChat = isCurChat && QYXApplication.PAGE.PAGE_TALK_DETAIL == ShareData.getInstance().getCurPage();
				if (is_add_total && !is_read && !isShownInChat) {
					unreadCount++;
					QYXApplication.config.setUnreadChatMsgCount(unreadCount);
				}
				
				if (!isCurChat && is_last_msg) {
					Intent intent = new Intent(BroadcastAction.MSG_ACTION);
					intent.putExtra("count", unreadCount);
					intent.putExtra("info", "add");
					mContext.sendBroadcast(intent);
				}

				// 是否有@消息
				if (message.content.indexOf("@" + QYXApplication.config.getUserName()) != -1) {
					if (message.chat_type == 2) {
						is_at = true;
						mPushMsgReceiverHandle.receivedAtMsg(message);
					}
				}

				if (is_read || isShownInChat ||
						QYXApplication.PAGE.PAGE_TALK == (ShareData.getInstance().getCurPage())) {
					is_notify = false;
				} else {
					is_notify = true;
				}

				// 是否需要提示
				if ((is_notify || is_at) && is_last_msg) {
					String msg = "";
					msg = QYXApplication.GetMsgContentTypeName(message.category);
					if (TextUtils.isEmpty(msg) || message.category == MsgContentType.TEXT) {
						msg = message.content;
					}
					if (message.category == MsgContentType.BUSINESS_CRAD) {
						msg = MessageFormat.format(QYXApplication.getAppContext().getResources().getString(R.string.crad_msg_notice),
								message.from_cust_name, message.file_name);
					}
					mPushMsgReceiverHandle.showNotification(String.valueOf(message.chat_id), 1, message.from_cust_name,
							msg, message, 0, 0);
				}
			}
		}
	}
}
