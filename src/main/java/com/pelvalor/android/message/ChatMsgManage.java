/*
 * Handles incoming chat messages. It first fixes fields on the message: its own messages get
 * marked read and sent, and some get a recipient id. Other messages get have_read set from their
 * category. Call-control, dynamic and withdraw categories are only broadcast. Every other message
 * is stored on a new background thread. After storing, that thread updates the top-message record,
 * downloads the enclosure and broadcasts. Each thread shares the talk, top-message and
 * MessageUtils helpers created in the constructor.
 */
package com.pelvalor.android.message;

import android.text.TextUtils;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopMsgDBManagement;
import com.pelvalor.android.file.Logger;
import com.pelvalor.android.message.manage.BroadCastManage;
import com.pelvalor.android.message.type.MsgContentType;
import com.pelvalor.android.message.type.PacketType;
import com.pelvalor.android.protocol.QyxMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsgManage {

	private TalkMsgManager talkMsgManager = null;

	private TopMsgDBManagement topMsgDBManagement = null;

	private MessageUtils messageUtils = null;

	public ChatMsgManage(MessageUtils _MessageUtils) {
		talkMsgManager = new TalkMsgManager();
		topMsgDBManagement = new TopMsgDBManagement(_MessageUtils);
		messageUtils = _MessageUtils;
	}

	/**
	 * 处理收到的聊天消息
	 * 
	 * @param message
	 */
	public void operChatMsg(QyxMsg message, boolean is_online_msg, boolean is_last_msg) {
		boolean is_read = false;
		// A sender id equal to the logged-in customer's id means the message counts as already
		// read and is marked sent.
		if (String.valueOf(message.from_cust_id).equals(
				QuaviViaApplication.getCustId())) {
			is_read = true;
			message.send_status = "y";
			// A personal message with no recipient id takes it from session_id in content_json, or
			// from chat_id when the content is empty. Missing or malformed JSON leaves it 0.
			if (message.to_cust_id == 0 && message.chat_type == PacketType.PERSONAL) {
				if (!TextUtils.isEmpty(message.content_json)) {
					try {
						JSONObject json = new JSONObject(message.content_json);
						if (json != null && json.has("session_id")) {
							message.to_cust_id = (json.optLong("session_id"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					message.to_cust_id = message.chat_id;
				}
			}
		}

		// Other senders' messages with a non-zero category: audio and video-call requests stay
		// unread (0), the rest become read (1). Category 0 keeps have_read as received.
		if (!is_read && message.category != 0) {
			if (message.category == MsgContentType.AUDIO || message.category == MsgContentType.REQUEST_VIDEO_CHAT)
				message.have_read = 0;// 0未读 已读 1，
			else
				message.have_read = 1;
		}

		// These categories are broadcast with the last-message flag true and are never stored.
		if (message.category == MsgContentType.REFUSE_VIDEO_CHAT || message.category == MsgContentType.CANCEL_CALL_VIDEO_CHAT
				|| message.category == MsgContentType.BUSY_VIDEO_CHAT || message.category == MsgContentType.DYNAMIC_NEW_DYNAMIC_PUBLISH
				|| message.category == MsgContentType.DYNAMIC_NEW_REPLY || message.category == MsgContentType.WITHDRAW_MSG) {

			BroadCastManage.sendRecvMsgBroadcast(message, true);

		} else {
			// Also covers video-call requests sent by the current user, which the branch above
			// skipped.
			if (message.category == MsgContentType.REQUEST_VIDEO_CHAT)
				message.have_read = 0;
			new insertMsgThread(message, is_read, is_last_msg, is_online_msg)
					.start();
		}
	}

	/**
	 * One thread per message, so stores for different messages may finish in any order.
	 */
	private class insertMsgThread extends Thread {
		private QyxMsg message;
		private boolean m_is_read;
		private boolean m_is_last_msg;
		private boolean m_is_on_line_msg;

		public insertMsgThread(QyxMsg msg, boolean is_read, boolean is_last_msg,
				boolean is_on_line_msg) {
			m_is_read = is_read;
			m_is_last_msg = is_last_msg;
			m_is_on_line_msg = is_on_line_msg;
			message = msg;
		}

		@Override
		public void run() {
			// 插入失败时最多重试 5 次
			int i = 5;
			// Up to 5 inserts, 100 ms apart. If all fail, the message is neither stored nor
			// broadcast, about 500 ms after the start.
			while (i > 0) {
				long _id = talkMsgManager.insertMsg(message);
				// A positive row id means the insert worked, and the id is copied to the message
				// before the top-message update uses it.
				if (_id > 0) {
					message._id = _id;
					topMsgDBManagement.saveOrupdateTopMsg(message, m_is_read);
					if (messageUtils != null && message != null) {
						/**
						 * 下载文件或语音等等
						 */
						messageUtils.downloadMsgEnclosure(message);
					}
					// Online messages are always broadcast. Offline video-call requests are stored
					// but not broadcast.
					if (m_is_on_line_msg) {
						BroadCastManage.sendRecvMsgBroadcast(message, m_is_last_msg);
					} else {
						if (message.category != MsgContentType.REQUEST_VIDEO_CHAT) {
							BroadCastManage.sendRecvMsgBroadcast(message,
									m_is_last_msg);
						}

					}
					break;
				} else {
					// An interrupt is only logged, and the loop goes on to the next attempt.
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
						Logger.e("insert talk msg exception insertMsgThread :"
								+ e.getMessage());
					}
				}

				i--;
			}

		}
	}
}
