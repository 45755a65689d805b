/*
 * Chat-list entry for one conversation, with last message, unread count and display flags. It is
 * passed as a Parcelable, so writeToParcel and CREATOR must move the fields in the same order and
 * types. The constructor stamps msg_no from milliseconds and msg_time from seconds, and toString
 * gives a text view for logs.
 */
package com.pelvalor.android.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvalor.android.message.type.AccountType;
import com.pelvalor.android.utilities.DateUtils;

/**
 * <p>
 * 描述：聊天记录顶部<br>
 * <p>
 */
public class QyxTopMsg implements Parcelable{
	/**
	 * Set by the constructor to the current milliseconds as text.
	 */
	public String msg_no = "";                     // 消息唯一ID.同步字段
	public String msg_id = "";                     // 服务端 唯一ID.
	public String msg_type = "";                   // 消息 Type类型。用于收发命令
	public int cust_type = AccountType.FRIEND;    // 账号类型
	public int chat_type = 0;    // 消息类型。1为个人消息。2为群消息
	public long msg_time = 0;                     // 消息时间，秒
	public long from_cust_id = 0;                  // 用户ID。聊天发送方ID
	public long chat_id = 0;                       // 聊天ID。好友ID，或者群聊ID
	public String content = "";                    // 消息内容
	public String content_json = "";               // 消息内容 JSON
	/**
	 * Stays zero until assigned; nothing here counts messages.
	 */
	public int msg_count = 0;                      // 未读消息数量
	public int category = 0; // 消息内容类型
	public String from_cust_name = "";             // 朋友名称
	/**
	 * is_editor, is_at and is_top default to zero and travel as ints in the parcel.
	 */
	public int is_editor = 0;
	public int is_at = 0;
	public int is_top = 0;
	public String chat_name = "";
	/**
	 * An int here, while the matching field on QyxMsg is a long.
	 */
	public int _id;               // id 
	public String spare_field = "";
	public String spare_field1 = "";
	public String spare_field2 = "";
	public String spare_field3 = "";
	public String spare_field4 = "";
	
	/**
	 * Must read in the same order writeToParcel writes: the strings, then chat_type and cust_type,
	 * msg_time, the ids, content, counts, names, is_editor, is_at, is_top, _id, then the spare
	 * fields.
	 */
	public static final Parcelable.Creator<QyxTopMsg> CREATOR = new Parcelable.Creator<QyxTopMsg>() {
		@Override
		public QyxTopMsg createFromParcel(Parcel source) {
			QyxTopMsg p = new QyxTopMsg();
			p.msg_no = source.readString();
			p.msg_type = source.readString();
			p.msg_id = source.readString();
			// chat_type comes before cust_type here, matching the write order.
			p.chat_type = source.readInt();
			p.cust_type = source.readInt();
			p.msg_time = source.readLong();
			p.from_cust_id = source.readLong();
			p.chat_id = source.readLong();
			p.content = source.readString();
			p.content_json = source.readString();
			p.msg_count = source.readInt();
			p.category = source.readInt();
			p.from_cust_name = source.readString();
			p.chat_name = source.readString();
			p.is_editor = source.readInt();
			p.is_at = source.readInt();
			p.is_top = source.readInt();
			// _id sits between is_top and the spare fields, and both directions must keep it
			// there.
			p._id = source.readInt();
			p.spare_field = source.readString();
			p.spare_field1 = source.readString();
			p.spare_field2 = source.readString();
			p.spare_field3 = source.readString();
			p.spare_field4 = source.readString();
			return p;
		}

		@Override
		public QyxTopMsg[] newArray(int size) {
			// Called by the Android framework when it needs an array of this type.
			return null;
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
			// Mirrors createFromParcel field for field. Changing the order or type of one write
			// shifts every value read after it.
			dest.writeString(msg_no);
			dest.writeString(msg_type);
			dest.writeString(msg_id);
			dest.writeInt(chat_type);
			dest.writeInt(cust_type);
			dest.writeLong(msg_time);
			dest.writeLong(from_cust_id);
			dest.writeLong(chat_id);
			dest.writeString(content);
			dest.writeString(content_json);
			dest.writeInt(msg_count);
			dest.writeInt(category);
			dest.writeString(from_cust_name);
			dest.writeString(chat_name);
			dest.writeInt(is_editor);
			dest.writeInt(is_at);
			dest.writeInt(is_top);
			// Written as an int, since _id is an int on this class.
			dest.writeInt(_id);
			dest.writeString(spare_field);
			dest.writeString(spare_field1);
			dest.writeString(spare_field2);
			dest.writeString(spare_field3);
			dest.writeString(spare_field4);
	}
	
	
	public QyxTopMsg() {
		// Computed apart from msg_time, which comes from getCurrentSeconds.
		this.msg_no = DateUtils.getCurrentMills() + "";
		this.msg_time = DateUtils.getCurrentSeconds();
	}

	@Override
	public String toString() {
		// is_editor, is_at and is_top are left out of this text, so log lines do not show those
		// flags.
		return "[msg_no=" + msg_no
				+ ",msg_type=" + msg_type
				+ ",msg_id=" + msg_id 
				+ ",chat_type=" + chat_type
				+ ",msg_time=" + msg_time 
				+ ",from_cust_id=" + from_cust_id
				+ ",chat_id=" + chat_id 
				+ ",from_cust_name=" + from_cust_name
				+ ",chat_name = "+ chat_name
				+ ",content=" + content
				+ ",content_json=" + content_json
				+ ",msg_count=" + msg_count
				+ ",category=" + category
				+ ",cust_type=" + cust_type
				+ ",_id=" + _id
				+ ",spare_field=" + spare_field
				+ ",spare_field1=" + spare_field1
				+ ",spare_field2=" + spare_field2
				+ ",spare_field3=" + spare_field3
				+ ",spare_field4=" + spare_field4 +"]";
	}
}
