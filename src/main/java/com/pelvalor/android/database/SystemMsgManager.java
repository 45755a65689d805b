/*
 * Stores and reads system messages in the SYSTEM_INFO table through the application's shared
 * database helper. Reads turn each cursor row into a SystemMsgEntity through serSystemMsgEntity
 * and return rows with the newest msg_time first. Writes are synchronized on the manager instance.
 * An insert first checks msg_no through queryExistsByMsgNo and skips the write when a row already
 * has it, while updates and deletes match msg_no together with msg_type.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.entity.SystemMsgEntity;

import java.util.ArrayList;

/**
 * 系统消息管理器
 * 
 */
public class SystemMsgManager {

	/**
	 * Table that every query and write in this class targets.
	 */
	private final String tableName = "SYSTEM_INFO";

	/**
	 * 查询所有系统消息
	 * 
	 * @return
	 */
	public ArrayList<SystemMsgEntity> query() {

		String sql = "select * from " + tableName + " order by msg_time desc";
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().rawQuery(sql, null);
		ArrayList<SystemMsgEntity> list = new ArrayList<SystemMsgEntity>();
		// For an empty result, isAfterLast is already true after moveToFirst, so the loop adds
		// nothing and an empty list comes back; a null cursor also yields an empty list, never
		// null.
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				SystemMsgEntity mSystemMsgEntity = serSystemMsgEntity(cursor);
				list.add( mSystemMsgEntity);
				cursor.moveToNext();
			}
			cursor.close();
			return list;
		} else {
			return list;
		}

	}

	/**
	 * 根据消息类型查询系统消息
	 * 
	 * @return
	 */
	public ArrayList<SystemMsgEntity> querySystemMsgByMsgType(int msgType) {

		// msgType is an int, so its number is written straight into the SQL text.
		String sql = "select * from " + tableName + " where msg_type=" + msgType + " order by msg_time desc";
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().rawQuery(sql, null);
		ArrayList<SystemMsgEntity> list = new ArrayList<SystemMsgEntity>();
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				SystemMsgEntity mSystemMsgEntity = serSystemMsgEntity(cursor);
				list.add( mSystemMsgEntity);
				cursor.moveToNext();
			}
			cursor.close();
			return list;
		} else {
			return list;
		}

	}

	/**
	 * 插入系统消息
	 * 
	 * @param mSystemMsgEntity
	 * @return
	 */
	public  synchronized long insertSystemMsg(SystemMsgEntity mSystemMsgEntity) {
		long result = 0;

		// A msg_no already stored makes the method return 1 with no write, and the check ignores
		// msg_type. If building the values or the insert throws, the trace is printed and 0 is
		// returned.
		if (queryExistsByMsgNo(mSystemMsgEntity.msg_no)) {
			result = 1;
		} else {
			ContentValues cv = new ContentValues();
			try {
				cv.put("msg_no", mSystemMsgEntity.msg_no);
				cv.put("msg_type", mSystemMsgEntity.msg_type);
				cv.put("msg_time", mSystemMsgEntity.msg_time);
				cv.put("content_json", mSystemMsgEntity.content_json);
				result = QuaviViaApplication.getInstance().getDbHelper().insert(tableName, cv);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 更新系统消息
	 * 
	 * @param msg
	 * @return
	 */
	public  synchronized boolean updateSystemMsg(SystemMsgEntity msg) {

		// Only content_json is rewritten; the row is picked by both msg_no and msg_type, each
		// passed as a string argument.
		String where = "msg_no=? and msg_type=?";
		String[] whereValue = { msg.msg_no + "", msg.msg_type + "" };
		ContentValues cv = new ContentValues();
		try {
			cv.put("content_json", msg.content_json);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return QuaviViaApplication.getInstance().getDbHelper().update(tableName, cv, where, whereValue);
	}

	/**
	 * 根据消息编号和消息类型删除系统消息
	 */
	public synchronized boolean deleteSystemMsgByMsg(String msg_no, int msg_type) {

		String where = "msg_no=? and msg_type=?";
		String[] whereValue = { msg_no + "", msg_type + "" };
		return QuaviViaApplication.getInstance().getDbHelper().delete(tableName, where, whereValue);
	}

	/**
	 * 清空系统消息
	 * 
	 * @return
	 */
	public synchronized boolean clearSystemInfo() {
		// A null where and null arguments delete every row in the table.
		return QuaviViaApplication.getInstance().getDbHelper().delete(tableName, null, null);
	}

	/**
	 * 查询预存的消息编号是否存在
	 * 
	 * @param msg_no
	 *            消息编号
	 * @return true 存在 false 不存在
	 */
	private boolean queryExistsByMsgNo(String msg_no) {
		boolean result = false;

		String selection = "msg_no = ?";
		String[] selectionArgs = new String[] { msg_no };
		// Only the row count matters: any row with this msg_no, whatever its msg_type, makes the
		// result true.
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().select(tableName, null, selection, selectionArgs, null, null, null);
		if (cursor != null) {
			int count = cursor.getCount();
			if (count > 0) {
				result = true;
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * Looks up each column index by name on every call, then copies _id, msg_no, msg_type,
	 * msg_time and content_json into a new entity; the cursor must already sit on a valid row.
	 */
	private SystemMsgEntity serSystemMsgEntity(Cursor cursor) {

		SystemMsgEntity mSystemMsgEntity = new SystemMsgEntity();
		int msg_no = cursor.getColumnIndex("msg_no");
		int id = cursor.getColumnIndex("_id");
		int msg_type = cursor.getColumnIndex("msg_type");
		int msg_time = cursor.getColumnIndex("msg_time");
		int content_json = cursor.getColumnIndex("content_json");

		mSystemMsgEntity.msg_no = cursor.getString(msg_no);
		mSystemMsgEntity.id = cursor.getLong(id);
		mSystemMsgEntity.msg_type = cursor.getInt(msg_type);
		mSystemMsgEntity.msg_time = cursor.getString(msg_time);
		mSystemMsgEntity.content_json = cursor.getString(content_json);

		return mSystemMsgEntity;
	}

}
