/*
 * Keeps the conversation list, one row per chat_id and chat_type. saveOrUpdate first reads the
 * stored msg_count: it inserts when there is none, and otherwise updates while adding to the count
 * and keeping the row's flags. The other writers change single columns, and queryChat rebuilds the
 * list. All writers are synchronized on the instance, so the read and write in saveOrUpdate are
 * not interleaved with another writer of the same manager.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.protocol.QyxTopMsg;

import java.util.ArrayList;

/** The conversation list (TOP_MSG): one row per chat_id + chat_type. */
public class TopListMsgManager {
	private final String tableName = "TOP_MSG";
	private static final String KEY = "chat_id=? AND chat_type=?";

	/**
	 * Order matches KEY: chat_id, then chat_type, both as decimal text.
	 */
	private static String[] key(long chat_id, int chat_type) {
		return new String[] { String.valueOf(chat_id), String.valueOf(chat_type) };
	}

	private MyDbHelper db() {
		return QuaviViaApplication.getInstance().getDbHelper();
	}

	/** Inserts the row or updates its last message; msg_count is added to the stored count. */
	public synchronized void saveOrUpdate(QyxTopMsg msg) {
		Cursor c = db().select(tableName, new String[] { "msg_count" }, KEY, key(msg.chat_id, msg.chat_type), null, null, null);
		// -1 means no row was found; a stored count of 0 still means the row exists.
		int count = -1;
		if (c != null) {
			// Index 0 because msg_count is the only column selected.
			if (c.moveToFirst()) count = c.getInt(0);
			c.close();
		}
		try {
			ContentValues cv = ObjSqlReserver.getContentValuesByObj(msg);
			// A new conversation starts with the incoming msg_count and flags as given.
			if (count < 0) {
				db().insert(tableName, cv);
				return;
			}
			// Example: stored 3 plus an unread message carrying 1 gives 4; a read message carries
			// 0 and leaves 3.
			cv.put("msg_count", count + msg.msg_count);
			// flags of the row and its name (when none is given) stay
			cv.remove("is_top");
			cv.remove("is_at");
			cv.remove("is_editor");
			// TextUtils.isEmpty treats null and "" alike, so either keeps the stored name.
			if (TextUtils.isEmpty(msg.chat_name)) cv.remove("chat_name");
			// All remaining fields (content, time, sender, category, ids) overwrite the row; _id
			// is never among them.
			db().update(tableName, cv, KEY, key(msg.chat_id, msg.chat_type));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public synchronized void updateName(long chat_id, String name, int chat_type) {
		// Nested synchronized calls on the same instance are re-entrant, so this delegate does not
		// block itself.
		updateTopMsgByField(chat_id, chat_type, "chat_name", name);
	}

	public synchronized void deleteByMsg(long chat_id, int chat_type) {
		db().delete(tableName, KEY, key(chat_id, chat_type));
	}

	public synchronized void updateTopMsgByField(long chat_id, int chat_type, String column, String value) {
		// The value is stored as text. Nothing is inserted when the conversation has no row.
		db().update(tableName, new String[] { column }, new String[] { value }, KEY, key(chat_id, chat_type));
	}

	/** The chat was read: no unread messages, no @ mark. */
	public synchronized void clearByMsg(long chat_id, int chat_type) {
		db().update(tableName, new String[] { "msg_count", "is_at" }, new String[] { "0", "0" }, KEY, key(chat_id, chat_type));
	}

	public synchronized void updateLast(long chat_id, int chat_type, QyxTopMsg last) {
		ContentValues cv = new ContentValues();
		// Only the preview columns change; msg_count and the flags stay.
		cv.put("content", last.content);
		cv.put("category", last.category);
		cv.put("msg_time", last.msg_time);
		db().update(tableName, cv, KEY, key(chat_id, chat_type));
	}

	/** Pinned rows first, then the newest. */
	public ArrayList<QyxTopMsg> queryChat() {
		ArrayList<QyxTopMsg> list = new ArrayList<QyxTopMsg>();
		// Rows with a higher is_top come first, and within the same is_top the larger msg_time
		// comes first.
		Cursor c = db().select(tableName, null, null, null, null, null, "is_top DESC, msg_time DESC");
		if (c != null) {
			while (c.moveToNext()) {
				QyxTopMsg m = new QyxTopMsg();
				m._id = c.getInt(c.getColumnIndex("_id"));
				m.msg_no = c.getString(c.getColumnIndex("msg_no"));
				m.msg_id = c.getString(c.getColumnIndex("msg_id"));
				m.msg_type = c.getString(c.getColumnIndex("msg_type"));
				m.chat_type = c.getInt(c.getColumnIndex("chat_type"));
				m.cust_type = c.getInt(c.getColumnIndex("cust_type"));
				m.is_editor = c.getInt(c.getColumnIndex("is_editor"));
				m.is_at = c.getInt(c.getColumnIndex("is_at"));
				m.is_top = c.getInt(c.getColumnIndex("is_top"));
				m.msg_time = c.getLong(c.getColumnIndex("msg_time"));
				m.from_cust_id = c.getLong(c.getColumnIndex("from_cust_id"));
				m.chat_id = c.getLong(c.getColumnIndex("chat_id"));
				m.from_cust_name = c.getString(c.getColumnIndex("from_cust_name"));
				m.chat_name = c.getString(c.getColumnIndex("chat_name"));
				m.content = c.getString(c.getColumnIndex("content"));
				m.content_json = c.getString(c.getColumnIndex("content_json"));
				m.category = c.getInt(c.getColumnIndex("category"));
				m.msg_count = c.getInt(c.getColumnIndex("msg_count"));
				list.add(m);
			}
			c.close();
		}
		return list;
	}
}
