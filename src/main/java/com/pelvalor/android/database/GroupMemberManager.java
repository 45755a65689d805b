/*
 * Keeps membership rows of group chats, one per group_id and cust_id. Inserts replace on conflict,
 * and updates, deletes and single lookups all match KEY with group_id first and cust_id second.
 * Some methods take ids as strings and others as longs. The long forms are turned into decimal
 * text before reaching the same where clauses, and every read goes through query, ordered by _id.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.entity.GroupMemberEntity;

import java.util.ArrayList;

/** Members of the groups (GROUP_TALK_CUST), one row per group_id + cust_id. */
public class GroupMemberManager {
	private final String tableName = "GROUP_TALK_CUST";
	/**
	 * Argument arrays passed with this must list group_id before cust_id.
	 */
	private static final String KEY = "group_id=? AND cust_id=?";

	private MyDbHelper db() {
		return QuaviViaApplication.getInstance().getDbHelper();
	}

	public synchronized void insertFor(GroupMemberEntity member) {
		try {
			ContentValues cv = ObjSqlReserver.getContentValuesByObj(member);
			// _id is not in the values, so a replaced row takes a fresh _id and moves after older
			// members in query's ordering.
			db().getWritableDatabase().insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public synchronized void deleteGroupMember(String group_id, String cust_id) {
		db().delete(tableName, KEY, new String[] { group_id, cust_id });
	}

	public synchronized void deleteGroupAllMembers(long group_id) {
		// Removes every member of the group in one statement.
		db().delete(tableName, "group_id=?", new String[] { String.valueOf(group_id) });
	}

	public synchronized void updateName(String group_id, String cust_id, String nick_name) {
		// Only nick_name changes; no row is added when the member is missing.
		db().update(tableName, new String[] { "nick_name" }, new String[] { nick_name }, KEY, new String[] { group_id, cust_id });
	}

	public ArrayList<GroupMemberEntity> queryAll(long group_id) {
		return query("group_id=?", new String[] { String.valueOf(group_id) });
	}

	public boolean queryExists(long group_id, long cust_id) {
		// Both longs become decimal text, the same form getSingleParticipant passes to KEY.
		return getSingleParticipant(String.valueOf(group_id), String.valueOf(cust_id)) != null;
	}

	/** null when the member is not stored. */
	public GroupMemberEntity getSingleParticipant(String group_id, String cust_id) {
		ArrayList<GroupMemberEntity> list = query(KEY, new String[] { group_id, cust_id });
		return list.isEmpty() ? null : list.get(0);
	}

	private ArrayList<GroupMemberEntity> query(String where, String[] args) {
		ArrayList<GroupMemberEntity> list = new ArrayList<GroupMemberEntity>();
		// Ordered by _id, so members come back in the order their rows were written.
		Cursor c = db().select(tableName, null, where, args, null, null, "_id");
		if (c != null) {
			while (c.moveToNext()) {
				GroupMemberEntity m = new GroupMemberEntity();
				m.group_id = c.getLong(c.getColumnIndex("group_id"));
				m.cust_id = c.getLong(c.getColumnIndex("cust_id"));
				m.nick_name = c.getString(c.getColumnIndex("nick_name"));
				m.role = c.getString(c.getColumnIndex("role"));
				m.rank_name = c.getString(c.getColumnIndex("rank_name"));
				m.cust_class = c.getInt(c.getColumnIndex("cust_class"));
				m.group_member_json = c.getString(c.getColumnIndex("group_member_json"));
				list.add(m);
			}
			c.close();
		}
		return list;
	}
}
