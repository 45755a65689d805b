/*
 * Static access to the friends table of the current user's database. The helper is fetched from
 * the application on every call, so these methods follow whatever database that returns. Writes
 * are synchronized on the class. updateFriend(entity) maps the entity's public fields to columns
 * through ObjSqlReserver, so field names must match column names, while query rebuilds
 * FriendEntity objects column by column.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.entity.FriendEntity;

import java.util.ArrayList;

/** The friends of the current user (FRIENDS, keyed by cust_id). */
public class FriendDB {
	private static final String TABLE = DataBaseFriendColumns.TABLE_FRIEND;

	/**
	 * Not cached, so a change of helper in the application takes effect on the next call.
	 */
	private static MyDbHelper db() {
		return QuaviViaApplication.getInstance().getDbHelper();
	}

	/** null when not a stored friend. */
	public static FriendEntity getFriend(String cust_id) {
		// With no order given, if several rows share a cust_id, the one returned is whichever
		// SQLite yields first.
		ArrayList<FriendEntity> list = query("cust_id=?", new String[] { cust_id });
		return list.isEmpty() ? null : list.get(0);
	}

	public static ArrayList<FriendEntity> getFriends() {
		return query(null, null);
	}

	/** Inserts or replaces the friend; 1 when stored, 0 else. */
	public static synchronized int updateFriend(FriendEntity friend) {
		try {
			ContentValues cv = ObjSqlReserver.getContentValuesByObj(friend);
			// insertWithOnConflict returns -1 on error and the new row id otherwise, so the
			// comparison folds an error into 0. Replacing happens only when the row conflicts with
			// a unique constraint of the table.
			return db().getWritableDatabase().insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE) > 0 ? 1 : 0;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static synchronized boolean updateFriend(String cust_id, String column, String value) {
		// The value is stored as text. The result is false when no row has that cust_id, so this
		// never inserts.
		return db().update(TABLE, new String[] { column }, new String[] { value }, "cust_id=?", new String[] { cust_id }) > 0;
	}

	public static synchronized void deleteFriend(String cust_id) {
		db().delete(TABLE, "cust_id=?", new String[] { cust_id });
	}

	private static ArrayList<FriendEntity> query(String where, String[] args) {
		ArrayList<FriendEntity> list = new ArrayList<FriendEntity>();
		// A null column list selects every column; a null where selects every row.
		Cursor c = db().select(TABLE, null, where, args, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				FriendEntity f = new FriendEntity();
				// Every column named here must exist in the table: getColumnIndex gives -1 for a
				// missing one, and reading index -1 fails.
				f.cust_id = c.getString(c.getColumnIndex("cust_id"));
				f.nick_name = c.getString(c.getColumnIndex("nick_name"));
				f.remarks_name = c.getString(c.getColumnIndex("remarks_name"));
				f.real_name = c.getString(c.getColumnIndex("real_name"));
				f.pinyin_name = c.getString(c.getColumnIndex("pinyin_name"));
				f.label = c.getString(c.getColumnIndex("label"));
				f.mobile = c.getString(c.getColumnIndex("mobile"));
				f.birthday = c.getString(c.getColumnIndex("birthday"));
				f.email = c.getString(c.getColumnIndex("email"));
				f.idenum = c.getString(c.getColumnIndex("idenum"));
				f.friend_json = c.getString(c.getColumnIndex("friend_json"));
				f.age = c.getInt(c.getColumnIndex("age"));
				f.is_remind = c.getInt(c.getColumnIndex("is_remind"));
				f.is_top = c.getInt(c.getColumnIndex("is_top"));
				f.sex = c.getInt(c.getColumnIndex("sex"));
				list.add(f);
			}
			c.close();
		}
		return list;
	}
}
