/*
 * Stores friend requests keyed by sender. saveOrUpdate matches on from_cust_id and inserts only
 * when no row changed, then counts the rows still waiting. updateRequest and deleteRequest address
 * rows by _id, which only queryAll fills in. saveOrUpdate locks on the class, shared by all
 * instances, while the synchronized methods lock only their own instance.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.entity.UserRequestEntity;

import java.util.ArrayList;

/** Friend requests and notices (FRIENDS_REQUEST), one row per sender. */
public class FriendsRequestManager {
	private final String tableName = "FRIENDS_REQUEST";

	private MyDbHelper db() {
		return QuaviViaApplication.getInstance().getDbHelper();
	}

	/**
	 * Updates the sender's row or adds one; returns how many requests still wait ("created"). The live
	 * and the offline paths hold managers of their own: one update-or-insert at a time across them.
	 */
	public int saveOrUpdate(UserRequestEntity request) {
		synchronized (FriendsRequestManager.class) {
			try {
				ContentValues cv = ObjSqlReserver.getContentValuesByObj(request);
				// from_cust_id is a long, turned into decimal text for the where argument.
				String[] sender = new String[] { String.valueOf(request.from_cust_id) };
				// update is false when no row matched, so a sender's first request inserts. Later
				// ones overwrite every column of that row, because cv holds every public field
				// except _id.
				if (!db().update(tableName, cv, "from_cust_id=?", sender)) {
					db().insert(tableName, cv);
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		// Counts across all senders, not just this one: for example, three rows "created" and one
		// in another status give 3.
		Cursor c = db().select(tableName, null, "request_status=?", new String[] { "created" }, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	public synchronized void updateRequest(UserRequestEntity request) {
		try {
			// ObjSqlReserver leaves _id out of the values, so the row key is only used to match
			// and is never rewritten.
			db().update(tableName, ObjSqlReserver.getContentValuesByObj(request), "_id=?",
					new String[] { String.valueOf(request._id) });
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public synchronized boolean deleteRequest(int _id) {
		return db().delete(tableName, "_id=?", new String[] { String.valueOf(_id) });
	}

	/** Newest first. */
	public ArrayList<UserRequestEntity> queryAll() {
		ArrayList<UserRequestEntity> list = new ArrayList<UserRequestEntity>();
		// request_time is read as text, so DESC orders it as text. Ties go to the larger _id.
		Cursor c = db().select(tableName, null, null, null, null, null, "request_time DESC, _id DESC");
		if (c != null) {
			while (c.moveToNext()) {
				UserRequestEntity r = new UserRequestEntity();
				r._id = c.getInt(c.getColumnIndex("_id"));
				r.notice_id = c.getLong(c.getColumnIndex("notice_id"));
				r.from_cust_id = c.getLong(c.getColumnIndex("from_cust_id"));
				r.from_cust_name = c.getString(c.getColumnIndex("from_cust_name"));
				r.content = c.getString(c.getColumnIndex("content"));
				r.request_type = c.getString(c.getColumnIndex("request_type"));
				r.request_time = c.getString(c.getColumnIndex("request_time"));
				r.request_status = c.getString(c.getColumnIndex("request_status"));
				list.add(r);
			}
			c.close();
		}
		return list;
	}
}
