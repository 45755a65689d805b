/*
 * Handles friend-related system messages by reading the JSON in content_json and branching on its
 * numeric type. Type 14 renames the friend locally and type 30 is only rebroadcast. Both of these
 * return early. Every other type is saved as a friend request row, and the new count goes out in a
 * friend broadcast. Type 10 also stores the friend data carried in the JSON. It is then rewritten
 * as a personal chat message and handed to the shared ChatMsgManage before that final broadcast.
 */
package com.pelvalor.android.message.manage;

import android.content.Intent;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.activity.QuaviViaBroadCastAction;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.FriendsRequestManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.entity.UserRequestEntity;
import com.pelvalor.android.file.Logger;
import com.pelvalor.android.message.ChatMsgManage;
import com.pelvalor.android.message.MessageUtils;
import com.pelvalor.android.message.type.PacketType;
import com.pelvalor.android.protocol.QyxMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendMsgManage {
	
	private ChatMsgManage mChatMsgManage = null;
	private FriendsRequestManager mFriendsRequestManager = null;
	private MessageUtils messageUtils = null;
	public FriendMsgManage(ChatMsgManage _ChatMsgManage,MessageUtils _MessageUtils){
		mChatMsgManage = _ChatMsgManage;
		mFriendsRequestManager = new FriendsRequestManager();
		messageUtils = _MessageUtils;
	}
	
	/**
	 * is_online_msg is used only when type 10 is forwarded to operChatMsg. is_last_msg is passed
	 * on everywhere except type 30.
	 */
	public void operFriendSysMsg(QyxMsg message,boolean is_online_msg,boolean is_last_msg) {
		try {
			UserRequestEntity requestEntity = new UserRequestEntity();
			Logger.e(message.content_json);
			JSONObject json = new JSONObject(message.content_json);

			long notice_id = 0;
			if (json.has("notice_id")) {
				notice_id = json.optLong("notice_id");
			}
			long from_cust_id = 0;
			if (json.has("from_cust_id")) {
				from_cust_id = json.optLong("from_cust_id");
			}
			// A missing type reads as 0, which matches none of the status branches below, so no
			// request_status is assigned here for it.
			int type = json.optInt("type");
			String content = "";
			if (json.has("content")) {
				content = json.optString("content");
			}
			//如果是修改好友昵称
			if (type == 14)
			{	
				if (json.has("nick_name")) {
					String cust_name = json.optString("nick_name");
					FriendDB.updateFriend("" + from_cust_id, "nick_name", cust_name);
				}
				// cust_id in the JSON, when present, becomes the sender on the rebroadcast
				// message; otherwise from_cust_id does.
				if (json.has("cust_id")) {
					message.from_cust_id  = json.optLong("cust_id");
				}else {
					message.from_cust_id  = from_cust_id;
				}
				
				//发广播，发送改变昵称消息
				BroadCastManage.sendRecvMsgBroadcast(message, is_last_msg);
				return;
			}else if(type==30)//类型30只发送接收消息广播
			{
				BroadCastManage.sendRecvMsgBroadcast(message, true);
				return;
			}
			
			// The timestamp is scaled by 1000 before it is stored as text, e.g. msg_time 12 is
			// saved as "12000".
			Long msg_time = message.msg_time * 1000L;
			requestEntity.from_cust_id = from_cust_id;
			requestEntity.from_cust_name = message.from_cust_name;
			requestEntity.notice_id = notice_id;
			requestEntity.content = content;
			requestEntity.request_type = "" + type;
			requestEntity.request_time = String.valueOf(msg_time);

			// Types 7, 8 and 28 record a new request ("created"), while 10, 18 and 23 record
			// "Accepted".
			if (type == 8 || type == 28) {
				requestEntity.request_status = "created";
			} else if (type == 10) {
				requestEntity.request_status = "Accepted";
			} else if (type == 7) {
				requestEntity.request_status = "created";
			} else if (type == 18) {
				requestEntity.request_status = "Accepted";
			} else if (type == 23) {
				requestEntity.request_status = "Accepted";
			}

			int count = mFriendsRequestManager
					.saveOrUpdate(requestEntity);

			// 如果是通过好友验证的消息，就作为非系统消息处理
			if (type == 10) {
				message.is_sys = 0;
			} else {
				message.is_sys = 1;
			}

			// 如果是好友验证邀请，就发出添加好友广播
			if (type == 8) {
				Intent intent = new Intent(QuaviViaBroadCastAction.ADD_FRIEND_ACTION);
				intent.setPackage(QuaviViaApplication.getInstance().getPackageName());
				QuaviViaApplication.getInstance().sendBroadcast(intent);
            }
			
			if (type == 10) {
				if (json.has("data")) {
					// The result of updateFriend is only logged; the broadcast below is sent
					// whether or not a row changed.
					FriendEntity friend = messageUtils.getSerialFriendInfo(json.optJSONObject("data"));
					int rs = FriendDB.updateFriend(friend);

					Intent intent = new Intent(QuaviViaBroadCastAction.ADD_FRIEND_ACTION);
					intent.setPackage(QuaviViaApplication.getInstance().getPackageName());
					QuaviViaApplication.getInstance().sendBroadcast(
							intent);
					Logger.e("updateFriend:" + rs);
				}
				// The message is rewritten as a personal chat from the friend to the current user,
				// with chat id 0.
				message.chat_type = PacketType.PERSONAL;
				message.chat_id = 0;
				message.from_cust_id = from_cust_id;
				message.to_cust_id = Long.valueOf(QuaviViaApplication.getCustId());

				if (json != null && json.has("content")) {
					message.content = json.optString("content");
				} else {
					message.content = "已经通过了好友验证请求，现在我们可以开始聊天了！";
				}
				// After this chat hand-off, type 10 still falls through to the chat_id reset and
				// friend broadcast below.
				mChatMsgManage.operChatMsg(message, is_online_msg,is_last_msg);

			}

			message.chat_id = 0;

			BroadCastManage.sendFriendBroad(message, count);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
}
