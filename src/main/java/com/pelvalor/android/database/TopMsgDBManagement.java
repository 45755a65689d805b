/*
 * Turns one chat message into a conversation-list entry and passes it to
 * TopListMsgManager.saveOrUpdate, which inserts it or adds its count to the stored unread total.
 * Group chats are keyed by the group id, with the name taken from GroupTalkDbManager. One-to-one
 * chats are keyed by the other party. Without a MessageUtils the raw content is shown as the
 * preview.
 */
package com.pelvalor.android.database;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.message.MessageUtils;
import com.pelvalor.android.message.type.PacketType;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxTopMsg;

/** Puts a chat message into the conversation list, counting it unread unless is_read. */
public class TopMsgDBManagement {
	private final MessageUtils messageUtils;
	private final TopListMsgManager topListMsgManager = new TopListMsgManager();
	private final GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();

	public TopMsgDBManagement() {
		this(null);
	}

	public TopMsgDBManagement(MessageUtils messageUtils) {
		this.messageUtils = messageUtils;
	}

	public void saveOrupdateTopMsg(QyxMsg msg, boolean is_read) {
		QyxTopMsg top = new QyxTopMsg();
		top.chat_type = msg.chat_type;
		if (msg.chat_type == PacketType.GROUP) {
			top.chat_id = msg.chat_id;
			GroupTalkEntity group = groupTalkDbManager.getSingleCircle(msg.chat_id);
			// "" when the group is not stored. On update saveOrUpdate drops an empty name, so the
			// stored one stays.
			top.chat_name = group != null ? group.group_name : "";
		} else {
			// Compares as decimal text. Example: current user 7 sends to 9, giving chat_id 9; 9
			// sends to 7, also giving chat_id 9, so both directions share one row.
			boolean mine = String.valueOf(msg.from_cust_id).equals(QuaviViaApplication.getCustId());
			top.chat_id = mine ? msg.to_cust_id : msg.from_cust_id;
			top.chat_name = msg.from_cust_name;
		}
		top.msg_no = msg.msg_no;
		top.msg_id = msg.msg_id;
		top.msg_type = msg.msg_type;
		top.cust_type = msg.cust_type;
		top.msg_time = msg.msg_time;
		top.from_cust_id = msg.from_cust_id;
		top.from_cust_name = msg.from_cust_name;
		top.category = msg.category;
		top.content_json = msg.content_json;
		top.content = messageUtils != null ? messageUtils.GetMsgContentTypeName(msg) : msg.content;
		// 1 adds one to the unread count; 0 updates the preview without changing it.
		top.msg_count = is_read ? 0 : 1;
		topListMsgManager.saveOrUpdate(top);
	}
}
