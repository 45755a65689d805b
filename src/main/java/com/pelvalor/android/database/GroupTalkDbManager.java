package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.entity.GroupTalkEntity;

import java.sql.SQLException;
import java.util.ArrayList;

public class GroupTalkDbManager {

	private final String tableName = "GROUP_TALK";

	/**
	 * 查询所有组信息
	 * 
	 * @return
	 */
	public ArrayList<GroupTalkEntity> queryAll() {
		ArrayList<GroupTalkEntity> circles = new ArrayList<GroupTalkEntity>();
		String selection = "join_status = ?";
		String[] selectionArgs = new String[] { "2" };
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper()
				.select(tableName, null, selection, selectionArgs, null, null,
						"_id desc");
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				circles.add(serializableGroupTalk(cursor));
				cursor.moveToNext();
			}
			cursor.close();
		}
		return circles;
	}

	/**
	 * 返回数据库中的个数
	 * 
	 * @return
	 */
	public int queryCount() {
		int count = 0;
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper()
				.select(tableName);
		if (cursor == null) {
			count = 0;
		} else {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * 判断数据是否存在
	 * 
	 * @param group_id
	 * @return
	 */
	public boolean queryExists(long group_id) {
		String selection = "group_id = ?";
		String[] selectionArgs = new String[] { group_id + "" };
		boolean result = false;
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper()
				.select(tableName, null, selection, selectionArgs, null, null,
						null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				result = true;
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * 更新或者新增圈子信息
	 * 
	 * @param mGroupTalk
	 */
	public synchronized void insertFor(GroupTalkEntity mGroupTalk) {

		boolean result = queryExists(mGroupTalk.group_id);
		ContentValues cv = new ContentValues();
		cv.put("group_id", mGroupTalk.group_id);
		if (!TextUtils.isEmpty(mGroupTalk.group_name)) {
			cv.put("group_name", mGroupTalk.group_name);
		}
		if (mGroupTalk.group_type != -1) {
			cv.put("group_type", mGroupTalk.group_type);
		}
		if (!TextUtils.isEmpty(mGroupTalk.created_date)) {
			cv.put("created_date", mGroupTalk.created_date);
		}
		if (mGroupTalk.is_admin != -1) {
			cv.put("is_admin", mGroupTalk.is_admin);
		}
		if (mGroupTalk.max_count != 0) {
			cv.put("max_count", mGroupTalk.max_count);
		}
		if (mGroupTalk.has_count != 0) {
			cv.put("has_count", mGroupTalk.has_count);
		}
		if (mGroupTalk.org_type_id > 0) {
			cv.put("org_type_id", mGroupTalk.org_type_id);
		}
		if (mGroupTalk.org_id > 0) {
			cv.put("org_id", mGroupTalk.org_id);
		}
		if (!TextUtils.isEmpty(mGroupTalk.group_info_json)) {
			cv.put("group_info_json", mGroupTalk.group_info_json);
		}
		if (!TextUtils.isEmpty(mGroupTalk.introduce)) {
			cv.put("introduce", mGroupTalk.introduce);
		}
		if (!TextUtils.isEmpty(mGroupTalk.my_name_in_group)) {
			cv.put("my_name_in_group", mGroupTalk.my_name_in_group);
		}
		if (!TextUtils.isEmpty(mGroupTalk.creator_cust_name)) {
			cv.put("creator_cust_name", mGroupTalk.creator_cust_name);
		}
		if (!TextUtils.isEmpty(mGroupTalk.creator_cust_id)) {
			cv.put("creator_cust_id", mGroupTalk.creator_cust_id);
		}
		if (mGroupTalk.join_status != -1) {
			cv.put("join_status", mGroupTalk.join_status);
		}
		if (!TextUtils.isEmpty(mGroupTalk.spare_field)) {
			cv.put("spare_field", mGroupTalk.spare_field);
		}
		if (!TextUtils.isEmpty(mGroupTalk.spare_field1)) {
			cv.put("spare_field1", mGroupTalk.spare_field1);
		}
		if (!TextUtils.isEmpty(mGroupTalk.spare_field2)) {
			cv.put("spare_field2", mGroupTalk.spare_field2);
		}
		if (!TextUtils.isEmpty(mGroupTalk.spare_field3)) {
			cv.put("spare_field3", mGroupTalk.spare_field3);
		}
		if (!TextUtils.isEmpty(mGroupTalk.spare_field4)) {
			cv.put("spare_field4", mGroupTalk.spare_field4);
		}

		if (result) {
			String selection = "group_id = ?";
			String[] selectionArgs = new String[] { mGroupTalk.group_id + "" };
			QuaviViaApplication.getInstance().getDbHelper()
					.update(tableName, cv, selection, selectionArgs);
		} else {
			cv.put("is_top", mGroupTalk.is_top);
			cv.put("is_shock", mGroupTalk.is_shock);
			cv.put("is_sound", mGroupTalk.is_sound);
			cv.put("is_remind", mGroupTalk.is_remind);
			cv.put("is_show_member_name", mGroupTalk.is_show_member_name);
			cv.put("request_count", mGroupTalk.request_count);
			QuaviViaApplication.getInstance().getDbHelper()
					.insert(tableName, cv);
		}
	}

	/**
	 * 根据群组编号查询群组信息
	 * 
	 * @param group_id
	 * @return
	 */
	public GroupTalkEntity getSingleCircle(long group_id) {
		String selection = "group_id =?";
		String[] selectionArgs = new String[] { group_id + "" };

		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper()
				.select(tableName, null, selection, selectionArgs, null, null,
						null);
		GroupTalkEntity circle = new GroupTalkEntity();
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToNext();
				circle = serializableGroupTalk(cursor);
			}
			cursor.close();
		} else {
			circle = null;
		}
		return circle;
	}

	/**
	 * 根据群组编号查询群名称
	 * 
	 * @param group_id
	 * @return
	 */
	public String getGroupName(long group_id) {
		String group_name = "";
		String selection = "group_id =?";
		String[] selectionArgs = new String[] { group_id + "" };

		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper()
				.select(tableName, null, selection, selectionArgs, null, null,
						null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToNext();
				int intGroupName = cursor.getColumnIndex("group_name");
				group_name = cursor.getString(intGroupName);
			}
			cursor.close();
		} else {
			group_name = "";
		}
		return group_name;
	}

	/**
	 * 根据群id 修改群信息
	 * 
	 * @param group_id
	 *            要修改的群编号
	 * @param updateKey
	 *            要修改的群属性
	 * @param updateValue
	 *            要修改的群属性的值
	 * @return
	 */
	public synchronized int updateGroupInfoByField(long group_id,
			String updateKey, String updateValue) {
		String selection = "group_id =?";
		String[] selectionArgs = new String[] { group_id + "" };
		String[] updateFields = new String[] { updateKey };
		String[] updateValues = new String[] { updateValue };

		return QuaviViaApplication.getInstance().getDbHelper()
				.update(tableName, updateFields, updateValues, selection, selectionArgs);
	}

	/**
	 * 修改群名称
	 * @param group_id 修改群名称的群编号
	 * @param name
	 */
	public synchronized void updateGroupName(long group_id,
			String name) {
		if (group_id != 0
				&& !TextUtils.isEmpty(name)) {
			updateGroupInfoByField(group_id, "group_name", name);
		}
	}

	/**
	 * 修改群的未读邀请信息数量
	 * @param group_id
	 * @param count
	 */
	public synchronized void updateGroupNewMemberCount(
			long group_id, int count) {
		if (group_id != 0) {
			updateGroupInfoByField(group_id, "request_count", count+"");
		}
	}

	/**
	 * 修改群消息推送方式
	 * @param group_id
	 * @param push
	 */
	public synchronized void updateGroupNewMsgPush(
			long group_id, int push) {
		if (group_id != 0) {
			updateGroupInfoByField(group_id, "is_remind", push+"");
		}
	}

	/**
	 * 修改群是否显示群成员名称
	 * @param group_id
	 * @param is_show_member_name
	 */
	public synchronized void updateIsShowGroupMemenberName(
			long group_id, int is_show_member_name) {
		if (group_id != 0) {
			updateGroupInfoByField(group_id, "is_show_member_name", is_show_member_name+"");
		}
	}

	/**
	 * 根据群编号删除群
	 * @param group_id
	 */
	public synchronized void deleteGroup(long group_id) {
		String selection = "group_id =?";
		String[] selectionArgs = new String[] { group_id + "" };
		QuaviViaApplication.getInstance().getDbHelper()
				.delete(tableName, selection, selectionArgs);
	}

	/**
	 * 清空群信息
	 */
	public synchronized void clear() {
		// SQLite has no TRUNCATE; DELETE without WHERE empties the table
		String sql = "DELETE FROM GROUP_TALK";
		try {
			QuaviViaApplication.getInstance().getDbHelper().execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 序列对象
	 * 
	 * @param cursor
	 * @return
	 */
	private GroupTalkEntity serializableGroupTalk(Cursor cursor) {
		GroupTalkEntity mGroupTalk = new GroupTalkEntity();

		int group_id = cursor.getColumnIndex("group_id");
		int group_name = cursor.getColumnIndex("group_name");
		int group_type = cursor.getColumnIndex("group_type");
		int created_date = cursor.getColumnIndex("created_date");
		int is_top = cursor.getColumnIndex("is_top");
		int is_admin = cursor.getColumnIndex("is_admin");
		int max_count = cursor.getColumnIndex("max_count");
		int has_count = cursor.getColumnIndex("has_count");
		int org_type_id = cursor.getColumnIndex("org_type_id");
		int org_id = cursor.getColumnIndex("org_id");
		int is_sound = cursor.getColumnIndex("is_sound");
		int is_shock = cursor.getColumnIndex("is_shock");
		int is_remind = cursor.getColumnIndex("is_remind");
		int is_save_to_book = cursor.getColumnIndex("is_save_to_book");
		int is_show_member_name = cursor.getColumnIndex("is_show_member_name");
		int json = cursor.getColumnIndex("group_info_json");
		int join_status = cursor.getColumnIndex("join_status");
		int request_count = cursor.getColumnIndex("request_count");

		int introduce = cursor.getColumnIndex("introduce");
		int my_name_in_group = cursor.getColumnIndex("my_name_in_group");
		int creator_cust_id = cursor.getColumnIndex("creator_cust_id");
		int creator_cust_name = cursor.getColumnIndex("creator_cust_name");
		int spare_field = cursor.getColumnIndex("spare_field");
		int spare_field1 = cursor.getColumnIndex("spare_field1");
		int spare_field2 = cursor.getColumnIndex("spare_field2");
		int spare_field3 = cursor.getColumnIndex("spare_field3");
		int spare_field4 = cursor.getColumnIndex("spare_field4");

		mGroupTalk.group_id = cursor.getLong(group_id);
		mGroupTalk.group_name = cursor.getString(group_name);
		mGroupTalk.group_type = cursor.getInt(group_type);
		mGroupTalk.created_date = cursor.getString(created_date);
		mGroupTalk.is_top = cursor.getInt(is_top);
		mGroupTalk.is_admin = cursor.getInt(is_admin);
		mGroupTalk.max_count = cursor.getInt(max_count);
		mGroupTalk.has_count = cursor.getInt(has_count);
		mGroupTalk.org_type_id = cursor.getInt(org_type_id);
		mGroupTalk.org_id = cursor.getInt(org_id);
		mGroupTalk.is_shock = cursor.getInt(is_shock);
		mGroupTalk.is_sound = cursor.getInt(is_sound);
		mGroupTalk.is_remind = cursor.getInt(is_remind);
		mGroupTalk.is_save_to_book = cursor.getInt(is_save_to_book);
		mGroupTalk.is_show_member_name = cursor.getInt(is_show_member_name);
		mGroupTalk.group_info_json = cursor.getString(json);

		mGroupTalk.introduce = cursor.getString(introduce);
		mGroupTalk.my_name_in_group = cursor.getString(my_name_in_group);
		mGroupTalk.join_status = cursor.getInt(join_status);
		mGroupTalk.request_count = cursor.getInt(request_count);
		mGroupTalk.creator_cust_id = cursor.getString(creator_cust_id);
		mGroupTalk.creator_cust_name = cursor.getString(creator_cust_name);
		mGroupTalk.spare_field = cursor.getString(spare_field);
		mGroupTalk.spare_field1 = cursor.getString(spare_field1);
		mGroupTalk.spare_field2 = cursor.getString(spare_field2);
		mGroupTalk.spare_field3 = cursor.getString(spare_field3);
		mGroupTalk.spare_field4 = cursor.getString(spare_field4);
		return mGroupTalk;
	}
}
