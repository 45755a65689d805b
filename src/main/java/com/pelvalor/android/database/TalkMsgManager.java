/*
 * Keeps chat messages in the MSG table, reading and writing through the application's shared
 * database helper. Most queries pick a conversation the same way. A chat_id of 0 means a
 * one-to-one chat and matches rows sent in either direction between the two customer ids, while
 * any other value matches every row with that chat_id. Each cursor row becomes a QyxMsg through
 * serializeQyxMsg, and queryMsg also wraps the rows in QyxMsgView items and adds time separator
 * entries for display. insertMsg locks on the class while the other writers are synchronized on
 * the instance, so an insert does not exclude an update running at the same time.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.file.Logger;
import com.pelvalor.android.protocol.PageData;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxMsgView;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 消息管理器
 */
public class TalkMsgManager {

    /**
     * Table used by the helper-based calls; deleteSingleChatMsg and
     * deleteMsgByFromCustIdAndToCustId write MSG directly into their SQL text.
     */
    private final String tableName = "MSG";

    /**
     * 根据条件查询消息
     * 
     * @param loadPageSize   加载每页大小
     * @param offset     偏移位置
     * @param from_cust_id   当前发送方客户编号
     * @param to_cust_id   当前接收方客户编号
     * @param chat_id    群聊客户编号
     * @return
     */
    public PageData queryMsg(int loadPageSize, int offset, long from_cust_id, long to_cust_id, long chat_id) {

        String whereStr ;
        // A chat_id of 0 selects the two-person conversation in both directions, so messages from
        // either side land on the same page; other values select the group by chat_id alone.
        if (chat_id == 0) {
            whereStr = " (from_cust_id=" + from_cust_id + " AND to_cust_id=" + to_cust_id + ") || (from_cust_id=" + to_cust_id + " AND to_cust_id="
                    + from_cust_id + ")";

        } else {
            whereStr = " (chat_id=" + chat_id + ")";
        }

        // Page size, offset, the "_id" column and the where text all go to the helper. Each row is
        // then put at the front of the list, so the page ends in the reverse of the cursor order.
        Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().queryLimit(loadPageSize, offset, tableName, "_id", whereStr);
        ArrayList<QyxMsgView> list = new ArrayList<QyxMsgView>();
        PageData pageData = new PageData();
        if (cursor != null) {
            // Holds the time of the row that opened the current time group; 0 means no group is
            // open yet.
            long pre_msg_time = 0;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                QyxMsg qyxMsg = serializeQyxMsg(cursor);
                QyxMsgView qyxViewMsg = new QyxMsgView();
                qyxViewMsg.is_playing = false;
                qyxViewMsg.is_loading = false;
                qyxViewMsg.msg = qyxMsg;
                // Adding at index 0 keeps the row just read at the head of the list, which the
                // separator insert at index 1 and the leading check after the loop both rely on.
                list.add(0, qyxViewMsg);

                // The first row read, or any row that follows an anchor of 0, becomes the anchor,
                // so its own offset is 0 and it never starts a separator.
                if (pre_msg_time == 0 ) {
                    pre_msg_time =qyxMsg.msg_time;
                }

                // 消息间隔达到5分钟时插入一条时间分隔消息
                long msg_time_offset =   (pre_msg_time - qyxMsg.msg_time );
                // The difference is anchor minus current, so it only reaches 300 when rows arrive
                // with falling msg_time. Rising times give negative offsets and no separator. For
                // example, times 1000, 900 and 650 give offsets 0, 100 and 350, so one separator
                // stamped 1000 is added between 650 and 900 and the anchor becomes 650.
                if (msg_time_offset >= 5*60) {
                    QyxMsgView qyxViewTime = new QyxMsgView();
                    QyxMsg qyxMsgTime = new QyxMsg();
                    // category -1 marks a separator entry with no message content; only its
                    // msg_time is set.
                    qyxMsgTime.category = -1;
                    qyxMsgTime.msg_time = pre_msg_time;
                    qyxViewTime.is_playing = false;
                    qyxViewTime.is_loading = false;
                    qyxViewTime.msg = qyxMsgTime;
                    // The separator goes right after the row just added, ahead of the newer group
                    // whose anchor's time it carries.
                    list.add(1, qyxViewTime);

                    // The row just read becomes the new anchor, so the next gap is measured from
                    // it and not from the first row.
                    pre_msg_time = qyxMsg.msg_time;
                    // Counts only separators, so the list size minus this count gives the number
                    // of real messages on the page.
                    pageData.time_msg_count ++;
                }

                cursor.moveToNext();
            }

            // With times 1000, 900 and 650, the list is [650, separator 1000, 900, 1000] after the
            // loop. Its head is a real row, so a separator stamped with the last anchor, 650, goes
            // in front, giving five entries and a time_msg_count of 2.
            if (!list.isEmpty()){
                QyxMsg first_qyxMsg = list.get(0).msg;
                // list.get(0) is always the last row read, so the header is skipped only when that
                // stored row itself has category -1.
                if (first_qyxMsg.category !=-1){
                    QyxMsgView qyxViewTime = new QyxMsgView();
                    QyxMsg qyxMsgTime = new QyxMsg();
                    qyxMsgTime.category = -1;
                    qyxMsgTime.msg_time = pre_msg_time;
                    qyxViewTime.is_playing = false;
                    qyxViewTime.is_loading = false;
                    qyxViewTime.msg = qyxMsgTime;
                    list.add(0, qyxViewTime);

                    pageData.time_msg_count ++;
                }
            }

            // setList runs only when a cursor came back; a null cursor returns the PageData with
            // nothing set here.
            pageData.setList(list);
            cursor.close();
            return pageData;
        } else {
            return pageData;
        }

    }

    /**
     * 查询聊天记录 的最后条一条记录
     * 
     * @param from_cust_id
     *            发送方客户编号
     * @param to_cust_id
     *            接收方客户编号
     * @return
     */
    public QyxMsg queryChatLast(long from_cust_id, long to_cust_id ,long chat_id) {
        Cursor cursor ;
        // Uses the same conversation rule as queryMsg and asks the helper for one row at offset 0.
        if (chat_id ==0)
            cursor = QuaviViaApplication.getInstance()
                    .getDbHelper()
                    .queryLimit(1, 0, tableName, "_id", " (from_cust_id=" + from_cust_id + " AND to_cust_id=" + to_cust_id + ") || (from_cust_id="
                                    + to_cust_id + " AND to_cust_id=" + from_cust_id + ")");
        else
            cursor = QuaviViaApplication.getInstance()
                    .getDbHelper()
                    .queryLimit(1, 0, tableName, "_id", " (chat_id=" + chat_id + ")");

        QyxMsg qyxMsg = null;
        if (cursor != null) {

            // moveToLast returns false on an empty cursor, so no match gives null, just as a null
            // cursor does.
            if (cursor.moveToLast()) {
                qyxMsg = serializeQyxMsg(cursor);
            }
            cursor.close();
            return qyxMsg;
        } else {
            return qyxMsg;
        }
    }

    /**
     * 查询聊天记录 最后几条记录
     * 
     * @param from_cust_id
     *            发送方ID
     * @param to_cust_id
     *            接收方
     * @param chat_id
     * @param msg_count
     *            显示消息数目
     * @return
     */
    public ArrayList<QyxMsg> queryChatLastMsgs(long from_cust_id, long to_cust_id,long chat_id, int msg_count) {

        String whereStr = "" ;
        if (chat_id ==0)
            whereStr = " (from_cust_id=" + from_cust_id + " AND to_cust_id=" + to_cust_id + ") || (from_cust_id=" + to_cust_id + " AND to_cust_id="
                    + from_cust_id + ")";
        else
            whereStr  =  " (chat_id=" + chat_id + ")";

        // Descending _id with a limit keeps the msg_count highest ids, and putting each row at
        // index 0 turns them back into ascending order. For ids 5 to 8 and a msg_count of 3, the
        // cursor yields 8, 7, 6 and the list ends as [6, 7, 8].
        String sql = "select * from " + tableName + " where " + whereStr + " order by _id desc limit " + msg_count;
        Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().rawQuery(sql, null);
        ArrayList<QyxMsg> list = new ArrayList<QyxMsg>();
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                QyxMsg qyxMsg = serializeQyxMsg(cursor);
                list.add(0, qyxMsg);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;

    }

    /**
     * 插入消息
     * 
     * @param msg
     * @return
     */
    public long insertMsg(QyxMsg msg) {
        // The live and the offline receiving paths hold managers of their own: one check of
        // msg_no and its insert at a time across them, so a message both bring is stored once.
        synchronized (TalkMsgManager.class) {
            return insertNewMsg(msg);
        }
    }

    /**
     * Returns 1 with no write when msg._id is non-zero, since the message already has a row id. It
     * returns 0 when a row with the same msg_no exists, and otherwise the helper's insert result.
     * Callers hold the class lock, as insertMsg does, so another insert cannot run between the
     * check and the insert.
     */
    private long insertNewMsg(QyxMsg msg) {
        long result = 0;
        ContentValues cv = new ContentValues();
        try {
            // If converting the message throws, the trace is printed and cv stays the empty
            // ContentValues created above.
            cv = ObjSqlReserver.getContentValuesByObj(msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (msg._id != 0) {
            result = 1;
        } else if (!queryMsgByMsgNo(msg.msg_no)) {
            result = QuaviViaApplication.getInstance().getDbHelper().insert(tableName, cv);
            Logger.e("insert TalkMsg Result" + result);
        } else {
            Logger.e("insert TalkMsg Result0");
        }

        return result;
    }

    private boolean queryMsgByMsgNo(String msg_no) {
        boolean result = false;

        String selection = "msg_no = ?";
        String[] selectionArgs = new String[] { msg_no };
        // Only the count is read: any row with this msg_no, in any conversation, counts as
        // present.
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
     * 根据ID删除消息
     * 
     * @param msg
     *            消息
     */
    public synchronized void deleteMsg(QyxMsg msg) {
        // Removes one row by its local _id, so msg._id must be set, as it is for rows read through
        // serializeQyxMsg.
        String where = "_id=?";
        String[] whereValue = { msg._id + "" };
        QuaviViaApplication.getInstance().getDbHelper().delete(tableName, where, whereValue);
    }

    /**
     * 根据消息编号删除消息
     * 
     * @param msg_no
     *            消息编号
     */
    public synchronized void deleteMsgByMsgNo(String msg_no) {

        String where = "msg_no=?";
        String[] whereValue = { msg_no };
        QuaviViaApplication.getInstance().getDbHelper().delete(tableName, where, whereValue);
    }

    /**
     * 根据ID删除圈子的所有消息
     * 
     * @param circle_id
     *            圈子ID
     */
    public synchronized void deleteCircleAllMsg(long circle_id) {
        // The circle id is matched against chat_id, so every message of that group is removed.
        String where = "chat_id=?";
        String[] whereValue = { circle_id + "" };
        QuaviViaApplication.getInstance().getDbHelper().delete(tableName, where, whereValue);
    }

    /**
     * 清空消息列表
     * 
     * @return
     */
    public synchronized boolean clearEmpty() {
        // A null where and null arguments remove every message row.
        return QuaviViaApplication.getInstance().getDbHelper().delete(tableName, null, null);
    }

    /**
     * 清空单聊天记录
     * 
     * @param to_cust_id
     *            接收方（对方）
     */
    public synchronized void deleteSingleChatMsg(long from_cust_id, long to_cust_id) {

        // The chat_id=0 terms limit the delete to one-to-one messages, so group messages between
        // the same two customers stay.
        String whereStr = " (from_cust_id=" + from_cust_id + " AND to_cust_id=" + to_cust_id + " AND chat_id=0) or (from_cust_id=" + to_cust_id
                + " AND to_cust_id=" + from_cust_id + " AND chat_id=0)";

        // whereStr starts with a space, which separates it from "where" in the finished statement.
        String sql = "delete from MSG where" + whereStr;
        try {
            QuaviViaApplication.getInstance().getDbHelper().execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除两个客户间的聊天记录
     */
    public synchronized void deleteMsgByFromCustIdAndToCustId(long from_cust_id, long to_cust_id) {
        // Deletes both directions between the two ids whatever their chat_id, so group rows
        // between the two customers are removed too.
        String whereStr = " (from_cust_id=" + from_cust_id + " AND to_cust_id=" + to_cust_id + ") or (from_cust_id=" + to_cust_id + " AND to_cust_id=" + from_cust_id + ")" ;
        String sql = "delete from MSG where" + whereStr;
        try {
            QuaviViaApplication.getInstance().getDbHelper().execSQL(sql);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新消息
     * 
     * @param msg
     *            消息
     * @return
     */
    public synchronized int updateMsg(QyxMsg msg) {
        // Keys and values are parallel arrays: updateKey[i] names the column that receives
        // updateValue[i]. Only these seven columns change, and the row is picked by _id.
        String[] updateKey = new String[7];
        String[] updateValue = new String[7];
        updateKey[0] = "content";
        updateValue[0] = msg.content;

        updateKey[1] = "send_status";
        updateValue[1] = msg.send_status;

        updateKey[2] = "file_size";
        updateValue[2] = msg.file_size;

        updateKey[3] = "file_id";
        updateValue[3] = msg.file_id;

        updateKey[4] = "file_hash";
        updateValue[4] = msg.file_hash;

        updateKey[5] = "pic_width";
        updateValue[5] = msg.pic_width;
        updateKey[6] = "pic_height";
        updateValue[6] = msg.pic_height;

        String where = "_id=?";
        String[] whereValue = { msg._id + "" };
        return QuaviViaApplication.getInstance().getDbHelper().update(tableName, updateKey, updateValue, where, whereValue);
    }

    /**
     * 更新发送状态
     * 
     * @param from_cust_id
     *            发送方客户编号
     * @param msg_no
     *            消息编号
     * @param send_status
     *            发送状态
     * @param msg_time
     *            消息时间
     * @return
     */
    public synchronized int updateMsgSendStatus(String from_cust_id, String msg_no, String send_status, long msg_time) {
        String[] updateKey = new String[2];
        String[] updateValue = new String[2];
        updateKey[0] = "send_status";
        updateValue[0] = send_status;
        updateKey[1] = "msg_time";
        updateValue[1] = msg_time + "";

        // The row is matched by msg_no and sender id together; msg_time is passed as a decimal
        // string like the other values.
        String where = "msg_no=? AND from_cust_id=?";
        String[] whereValue = { msg_no, from_cust_id };
        return QuaviViaApplication.getInstance().getDbHelper().update(tableName, updateKey, updateValue, where, whereValue);
    }

    /**
     * 更新本地文件路径地址
     * 
     * @return
     */
    public synchronized int updateMsgFilePath(long _id, String file_path) {
        String[] updateKey = new String[1];
        String[] updateValue = new String[1];
        updateKey[0] = "file_path";
        updateValue[0] = file_path;
        String where = "_id=?";
        String[] whereValue = { _id + "" };
        return QuaviViaApplication.getInstance().getDbHelper().update(tableName, updateKey, updateValue, where, whereValue);
    }

    /**
     * 根据 msg_no 更新指定字段
     * 
     * @return
     */
    public synchronized int updateFieldMsgByMsgNo(String field, String value, String msg_no) {
        String[] updateKey = new String[1];
        String[] updateValue = new String[1];
        // field is used as the column name, so it must name a column of MSG; the row is matched by
        // msg_no only.
        updateKey[0] = field;
        updateValue[0] = value;
        String where = "msg_no=?";
        String[] whereValue = { msg_no };
        return QuaviViaApplication.getInstance().getDbHelper().update(tableName, updateKey, updateValue, where, whereValue);
    }

    /**
     * 更新消息已读状态
     * 
     * @return
     */
    public synchronized int updateMsgHaveRead(long _id, String have_read) {
        String[] updateKey = new String[1];
        String[] updateValue = new String[1];
        updateKey[0] = "have_read";
        updateValue[0] = have_read;

        String where = "_id=?";
        String[] whereValue = { _id + "" };
        return QuaviViaApplication.getInstance().getDbHelper().update(tableName, updateKey, updateValue, where, whereValue);
    }

    /**
     * 更新聊天记录中的好友备注名称     群成员名称
     *
     * @return
     */
    public synchronized int updateMsgFromCustNameByCustId(  String from_cust_name ,  String from_cust_id,String  chat_id) {
        String[] updateKey = new String[1];
        String[] updateValue = new String[1];
        updateKey[0] = "from_cust_name";
        updateValue[0] = from_cust_name;

        // Renames the sender within one conversation: from_cust_id and chat_id must both match,
        // and both are passed as strings.
        String where = "from_cust_id=? AND chat_id=?";
        String[] whereValue = { from_cust_id ,chat_id};
        return QuaviViaApplication.getInstance().getDbHelper().update(tableName, updateKey, updateValue, where, whereValue);
    }

    /**
     * 将发送状态为空的消息的发送状态置为 "n"
     */
    public synchronized void updateAllMsgSendFail() {
        String[] updateKey = new String[1];
        String[] updateValue = new String[1];
        updateKey[0] = "send_status";
        updateValue[0] = "n";

        // Only rows whose send_status equals the empty string match, because SQL = does not match
        // NULL values.
        String where = "send_status=? ";
        String[] whereValue = { "" };
        try {
            // The helper is checked for null, and any exception from the update is swallowed, so
            // callers get no error.
            if (QuaviViaApplication.getInstance().getDbHelper() != null) {
                QuaviViaApplication.getInstance().getDbHelper().update(tableName, updateKey, updateValue, where, whereValue);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Looks up every column index by name on each call, then copies the current row into a new
     * QyxMsg; the cursor must sit on a valid row. A new column needs both its index lookup and its
     * assignment here.
     */
    private QyxMsg serializeQyxMsg(Cursor cursor) {
        QyxMsg qyxMsg = new QyxMsg();
        int _id = cursor.getColumnIndex("_id");
        int msg_no = cursor.getColumnIndex("msg_no");
        int msg_type = cursor.getColumnIndex("msg_type");
        int msg_id = cursor.getColumnIndex("msg_id");
        int chat_type = cursor.getColumnIndex("chat_type");
        int cust_type = cursor.getColumnIndex("cust_type");
        int msg_time = cursor.getColumnIndex("msg_time");
        int msg_expire_time = cursor.getColumnIndex("msg_expire_time");
        int chat_id = cursor.getColumnIndex("chat_id");
        int from_cust_id = cursor.getColumnIndex("from_cust_id");
        int to_cust_id = cursor.getColumnIndex("to_cust_id");
        int to_cust_name = cursor.getColumnIndex("to_cust_name");
        int category = cursor.getColumnIndex("category");
        int content = cursor.getColumnIndex("content");
        int content_json = cursor.getColumnIndex("content_json");
        int send_status = cursor.getColumnIndex("send_status");
        int file_path = cursor.getColumnIndex("file_path");
        int file_size = cursor.getColumnIndex("file_size");
        int durationTime = cursor.getColumnIndex("durationTime");
        int video = cursor.getColumnIndex("video");
        int have_read = cursor.getColumnIndex("have_read");
        int insert_time = cursor.getColumnIndex("insert_time");
        int latitude = cursor.getColumnIndex("latitude");
        int longitude = cursor.getColumnIndex("longitude");
        int is_sys = cursor.getColumnIndex("is_sys");
        int video_chat_result = cursor.getColumnIndex("video_chat_result");
        int from_cust_name = cursor.getColumnIndex("from_cust_name");
        int file_name = cursor.getColumnIndex("file_name");
        int file_id = cursor.getColumnIndex("file_id");
        int file_hash = cursor.getColumnIndex("file_hash");
        int pic_width = cursor.getColumnIndex("pic_width");
        int pic_height = cursor.getColumnIndex("pic_height");

        int business_crad_type = cursor.getColumnIndex("business_crad_type");
        int business_crad_id = cursor.getColumnIndex("business_crad_id");
        int business_crad_name = cursor.getColumnIndex("business_crad_name");

        int red_packet_id = cursor.getColumnIndex("red_packet_id");

        int spare_field = cursor.getColumnIndex("spare_field");
        int spare_field1 = cursor.getColumnIndex("spare_field1");
        int spare_field2 = cursor.getColumnIndex("spare_field2");
        int spare_field3 = cursor.getColumnIndex("spare_field3");
        int spare_field4 = cursor.getColumnIndex("spare_field4");
        int spare_field5 = cursor.getColumnIndex("spare_field5");
        int spare_field6 = cursor.getColumnIndex("spare_field6");
        int spare_field7 = cursor.getColumnIndex("spare_field7");
        int spare_field8 = cursor.getColumnIndex("spare_field8");
        int spare_field9 = cursor.getColumnIndex("spare_field9");

        // Numeric columns are read with getInt or getLong to match the field types, and the rest
        // are read as strings.
        qyxMsg._id = cursor.getInt(_id);
        qyxMsg.msg_no = cursor.getString(msg_no);
        qyxMsg.msg_type = cursor.getString(msg_type);
        qyxMsg.msg_id = cursor.getString(msg_id);
        qyxMsg.chat_type = cursor.getInt(chat_type);
        qyxMsg.cust_type = cursor.getInt(cust_type);
        qyxMsg.msg_time = cursor.getLong(msg_time);
        qyxMsg.msg_expire_time = cursor.getString(msg_expire_time);
        qyxMsg.chat_id = cursor.getLong(chat_id);
        qyxMsg.from_cust_id = cursor.getLong(from_cust_id);
        qyxMsg.to_cust_id = cursor.getLong(to_cust_id);
        qyxMsg.category = cursor.getInt(category);
        qyxMsg.content = cursor.getString(content);
        qyxMsg.content_json = cursor.getString(content_json);
        qyxMsg.send_status = cursor.getString(send_status);
        qyxMsg.file_path = cursor.getString(file_path);
        qyxMsg.file_size = cursor.getString(file_size);
        qyxMsg.durationTime = cursor.getInt(durationTime);
        qyxMsg.video = cursor.getString(video);
        qyxMsg.have_read = cursor.getInt(have_read);
        qyxMsg.insert_time = cursor.getString(insert_time);
        qyxMsg.latitude = cursor.getString(latitude);
        qyxMsg.longitude = cursor.getString(longitude);
        qyxMsg.is_sys = cursor.getInt(is_sys);
        qyxMsg.from_cust_name = cursor.getString(from_cust_name);
        qyxMsg.to_cust_name = cursor.getString(to_cust_name);
        qyxMsg.file_name = cursor.getString(file_name);
        qyxMsg.file_id = cursor.getString(file_id);
        qyxMsg.file_hash = cursor.getString(file_hash);
        qyxMsg.pic_width = cursor.getString(pic_width);
        qyxMsg.pic_height = cursor.getString(pic_height);
        qyxMsg.video_chat_result = cursor.getInt(video_chat_result);
        qyxMsg.business_crad_type = cursor.getInt(business_crad_type);
        qyxMsg.business_crad_id = cursor.getString(business_crad_id);
        qyxMsg.business_crad_name = cursor.getString(business_crad_name);
        qyxMsg.red_packet_id = cursor.getString(red_packet_id);

        qyxMsg.spare_field = cursor.getString(spare_field);
        qyxMsg.spare_field1 = cursor.getString(spare_field1);
        qyxMsg.spare_field2 = cursor.getString(spare_field2);
        qyxMsg.spare_field3 = cursor.getString(spare_field3);
        qyxMsg.spare_field4 = cursor.getString(spare_field4);
        qyxMsg.spare_field5 = cursor.getString(spare_field5);
        qyxMsg.spare_field6 = cursor.getString(spare_field6);
        qyxMsg.spare_field7 = cursor.getString(spare_field7);
        qyxMsg.spare_field8 = cursor.getString(spare_field8);
        qyxMsg.spare_field9 = cursor.getString(spare_field9);

        return qyxMsg;

    }
}
