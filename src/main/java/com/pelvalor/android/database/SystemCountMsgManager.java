package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.entity.SystemCountMsgEntity;

import java.util.ArrayList;

public class SystemCountMsgManager {
	
	private final String tableName = "SYSTEM_COUNT_INFO";
	
	/**
	 * 查询要显示的信息
	 * @return
	 */
	public ArrayList<SystemCountMsgEntity> query() {
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper()
				.rawQuery("select * from "+tableName+" order by msg_time desc", null);
		ArrayList<SystemCountMsgEntity> list = new ArrayList<SystemCountMsgEntity>();
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				SystemCountMsgEntity mSystemCountMsgEntity = new SystemCountMsgEntity();
				int msg_no = cursor.getColumnIndex("msg_no");
				int msg_type = cursor.getColumnIndex("msg_type");
				int msg_time = cursor.getColumnIndex("msg_time");
				int msg_count = cursor.getColumnIndex("msg_count");

				mSystemCountMsgEntity.msg_no = cursor.getString(msg_no);
				mSystemCountMsgEntity.msg_type = cursor.getInt(msg_type);
				mSystemCountMsgEntity.msg_time = cursor.getString(msg_time);
				mSystemCountMsgEntity.msg_count = cursor.getInt(msg_count);

				list.add(mSystemCountMsgEntity);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * 根据信息类型查询要显示的信息
	 * @param msgType
	 * @return
	 */
	public ArrayList<SystemCountMsgEntity> querySystemCountMsgByMsgType(final int msgType) {
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper()
				.rawQuery("select * from "+tableName+" where msg_type="+msgType+" order by msg_time desc", null);
		ArrayList<SystemCountMsgEntity> list = new ArrayList<SystemCountMsgEntity>();
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				SystemCountMsgEntity mSystemCountMsgEntity = new SystemCountMsgEntity();
				int msg_no = cursor.getColumnIndex("msg_no");
				int msg_type = cursor.getColumnIndex("msg_type");
				int msg_time = cursor.getColumnIndex("msg_time");
				int msg_count = cursor.getColumnIndex("msg_count");

				mSystemCountMsgEntity.msg_no = cursor.getString(msg_no);
				mSystemCountMsgEntity.msg_type = cursor.getInt(msg_type);
				mSystemCountMsgEntity.msg_time = cursor.getString(msg_time);
				mSystemCountMsgEntity.msg_count = cursor.getInt(msg_count);

				list.add(mSystemCountMsgEntity);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * 新增或者更新 一组系统信息
	 * @param mSystemCountMsgEntity
	 */
	public synchronized long saveOrUpdateSystemCountMsg(SystemCountMsgEntity mSystemCountMsgEntity){
		boolean exists = queryExistsByMsgNo(mSystemCountMsgEntity.msg_no);
		long result = 0;
		if(exists){
			updateSystemCountMsg(mSystemCountMsgEntity);
		}else{
			result = insertSystemCountMsg(mSystemCountMsgEntity);
		}
		return result;
	}
	
	private synchronized long insertSystemCountMsg(SystemCountMsgEntity mSystemCountMsgEntity){
		ContentValues cv = new ContentValues();
		long result = 0;
		try {
			cv.put("msg_no", mSystemCountMsgEntity.msg_no);
			cv.put("msg_type", mSystemCountMsgEntity.msg_type);
			cv.put("msg_time", mSystemCountMsgEntity.msg_time);
			cv.put("msg_count", mSystemCountMsgEntity.msg_count);
			result = QuaviViaApplication.getInstance().getDbHelper()
					.insert(tableName, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * 根据信息类型更新一组系统信息
	 * @param msg
	 */
	public synchronized boolean updateSystemCountMsg(SystemCountMsgEntity msg){
		String[] update = { msg.msg_type + "" };
		ContentValues cv = new ContentValues();
		try {
			cv.put("msg_count", msg.msg_count);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return QuaviViaApplication.getInstance().getDbHelper()
				.update(tableName, cv, "msg_type=?", update);
	}
	
	
	/**
	 * 根据信息编号删除一组系统信息
	 * @param msg_no
	 */
	public synchronized boolean deleteSystemCountMsgByMsgNo(String msg_no){
		String where = "msg_no=?";
		String[] whereValue = { msg_no + "" };
		return QuaviViaApplication.getInstance().getDbHelper()
				.delete(tableName, where, whereValue);
	}
	
	/**
	 * 清除所有的系统未读信息
	 * @return
	 */
	public synchronized boolean clearSystemCountInfo() {
		return QuaviViaApplication
				.getInstance()
				.getDbHelper()
				.delete(tableName, null, null);
	}
	
	/**
	 * 根据消息类型查询消息未读数量
	 * @param msgType
	 * @return
	 */
	public int queryMsgCountByMsgType(final int msgType) {
		int msgCount = 0;
		String sql = "select * from "+tableName+" where (msg_type='"+msgType+ "')";
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper()
				.rawQuery(sql, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int intMsgcount = cursor.getColumnIndex("msg_count");
				msgCount = cursor.getInt(intMsgcount);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return msgCount;
	}
	
	private boolean queryExistsByMsgNo(final String msg_no) {
		String selection = "msg_no = ?";
		String[] selectionArgs = new String[] { msg_no };
		boolean result = false;
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper()
				.select(tableName, null, selection, selectionArgs, null,
						null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				result = true;
			}
			cursor.close();
		}
		return result;
	}

}
