/*
 * Handles group-chat system messages by reading the JSON in content_json and applying the change
 * it describes to local group data. A group-photo update is only rebroadcast and returns early. A
 * join request raises the group's pending request count and is also stored as a system message
 * through UnKnownMsgManage. Every other type except group deletion runs a step for its type,
 * renaming the group or adding or removing members. It then saves a group record built from the
 * JSON's name and counts. All types but the photo update end as a group chat message passed to the
 * shared ChatMsgManage.
 */
package com.pelvalor.android.message.manage;

import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.file.Logger;
import com.pelvalor.android.message.ChatMsgManage;
import com.pelvalor.android.message.type.MsgContentType;
import com.pelvalor.android.message.type.PacketType;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.serializations.GroupMemberSerializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 处理群组信息的类 */
public class GroupMsgManage {
	
	private GroupMemberManager mGroupPartManager = null;
	private GroupTalkDbManager mGroupTalkDbManager = null;
	private UnKnownMsgManage mUnKnownMsgManage = null;
	private TopListMsgManager topListMsgManager = null;
	private ChatMsgManage mChatMsgManage = null;
	
	/**
	 * Only ChatMsgManage is shared with the caller; each database helper is created fresh per
	 * instance.
	 */
	public GroupMsgManage(ChatMsgManage _ChatMsgManage){
		mChatMsgManage = _ChatMsgManage;
		mGroupPartManager = new GroupMemberManager();
		mGroupTalkDbManager = new GroupTalkDbManager();
		mUnKnownMsgManage = new UnKnownMsgManage();
		topListMsgManager = new TopListMsgManager();
	}
	
	
	public void operGroupSysMsg(QyxMsg message,boolean is_online_msg,boolean is_last_msg){
		
		try {
			JSONObject json = new JSONObject(message.content_json);
			// The group id comes from session_id and falls back to 0 when that key is absent.
			int chat_id = json.optInt("session_id");
			int type = json.optInt("type");
			int org_type_id = 0;
			if (json.has("organization_type_id")) {
				org_type_id = json.optInt("organization_type_id");
			}
			long from_cust_id = json.optLong("from_cust_id");

			// Deletion removes only the member rows, then continues to the chat hand-off below as
			// a system message.
			if (type == MsgContentType.GROUP_TALK_DELETE) {
				mGroupPartManager.deleteGroupAllMembers(chat_id);
			} else {
				if (type == MsgContentType.GROUP_TALK_PHOTO_UPDATE) {
					if (json.has("chat_id")) {
						// For photo updates the JSON chat_id, when present, becomes the message's
						// from_cust_id before the rebroadcast.
						message.from_cust_id = json.optLong("chat_id");
					}
					BroadCastManage.sendRecvMsgBroadcast(message,is_last_msg);
					return;
				} else if (type == MsgContentType.APPLY_JOIN_GROUP_TALK) {
					// 群新成员请求数加一，并保存为系统消息
					GroupTalkEntity mGroupTalk = mGroupTalkDbManager.getSingleCircle(chat_id);
					if (mGroupTalk != null) {
						// The stored count is raised by one, e.g. a request_count of 2 is saved as
						// 3.
						int count = mGroupTalk.request_count + 1;
						mGroupTalkDbManager.updateGroupNewMemberCount(chat_id,count);
					}
					mUnKnownMsgManage.operUnknownMsgContentType(message);

				} else {
					// Missing keys give an empty name and zero counts, and these values still go
					// into the group record saved below.
					String name = json.optString("name");
					int max_count = json.optInt("max_count");
					int has_count = json.optInt("count");
					if(type==MsgContentType.ALTER_GROUP_TALK_NAME){
						topListMsgManager.updateName(chat_id, name, PacketType.GROUP);
					}else if(type==MsgContentType.ENTRY_GROUP_TALK){
						//保存新加入的群成员
						if (json.has("data")) {
							JSONArray dataJson = json.optJSONArray("data");
							if (dataJson != null && dataJson.length() > 0) {
								// Each deserialized member is inserted one by one; an empty or
								// null result inserts nothing.
								ArrayList<GroupMemberEntity> arrayList = GroupMemberSerializer.deserializeGroupMembersArr(dataJson);
								if (arrayList != null && arrayList.size() > 0) {
									int size = arrayList.size();
									for (int i = 0; i < size; i++) {
										mGroupPartManager.insertFor(arrayList.get(i));
									}
								}
							}
						}
					}
					else{
						// Any exception while parsing departures is only logged, so the group
						// record below is still written.
						try {
							if (type == MsgContentType.QIUT_GROUP_TALK && json.has("data")) {
								JSONArray dataJson = json.optJSONArray("data");
								if (dataJson != null && dataJson.length() > 0) {
									ArrayList<Long> arrayList = GroupMemberSerializer.deserializeDeleteGroupMemberCustId(dataJson);
									if (arrayList != null && arrayList.size() > 0) {
										int size = arrayList.size();
										for (int i = 0; i < size; i++) {
											// Group id and member id are passed as strings, built
											// by concatenation.
											mGroupPartManager
													.deleteGroupMember(chat_id
															+ "",
															arrayList.get(i)
																	+ "");
										}
	
									}
								}
							}
						}catch(Exception e){
							Logger.e("退出群聊解析群成员异常,cust_id单个必须是jsonArray："+e.getMessage());
						}
					}
					// 往数据库里写入群聊基本数据
					GroupTalkEntity groupTalk = new GroupTalkEntity();
					groupTalk.group_id = chat_id;
					groupTalk.group_name = name;
					groupTalk.max_count = max_count;
					groupTalk.has_count = has_count;
					groupTalk.org_type_id = org_type_id;
					mGroupTalkDbManager.insertFor(groupTalk);
				}
			}

			// Join requests go on as ordinary messages; every other type is flagged as a system
			// message.
			if (type == MsgContentType.APPLY_JOIN_GROUP_TALK) {
				message.is_sys = 0;
			} else {
				message.is_sys = 1;
			}

			// The message becomes a group chat from the JSON's from_cust_id, with no single
			// recipient (to_cust_id 0).
			message.chat_type = PacketType.GROUP;
			message.to_cust_id = 0;
			message.from_cust_id = from_cust_id;
			message.chat_id = chat_id;
			mChatMsgManage.operChatMsg(message,is_online_msg,is_last_msg);
		} catch (JSONException e) {
			Logger.e("operGroupSysMsg:"+e.getMessage());
			e.printStackTrace();
		}
		
		
	}
	
	
}
