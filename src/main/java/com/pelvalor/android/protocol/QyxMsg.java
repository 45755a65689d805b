/*
 * Chat message record passed between Android components as a Parcelable. Both constructors stamp
 * insert_time and msg_time. The no-argument constructor also uses the millisecond count as msg_no,
 * while the three-argument one builds msg_no from ids plus time through getMsgNo. writeToParcel
 * and CREATOR.createFromParcel must handle the fields in exactly the same order and types. Most
 * text-like values are Strings defaulting to "", and numeric ids are longs defaulting to zero.
 */
package com.pelvalor.android.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvalor.android.activity.QuaviViaKeyUtilis;
import com.pelvalor.android.message.type.AccountType;
import com.pelvalor.android.message.type.BusinessCradType;
import com.pelvalor.android.utilities.DateUtils;

/**
 * 
 * <p>
 * 描述：聊天消息<br>
 * <p>
 */
public class QyxMsg implements Parcelable {
	/**
	 * Zero on a new object; it is carried through the parcel but no constructor assigns it.
	 */
	public long _id = 0;
	public String msg_no = "";
	public String msg_type = "";
	public String msg_id = "";
	public int chat_type = 0;
	/**
	 * Starts as a friend account (1) unless overwritten.
	 */
	public int cust_type = AccountType.FRIEND;
	public long msg_time = 0;
	public String msg_expire_time = "";
	public long chat_id = 0;
	public long from_cust_id = 0;
	public String from_cust_name = "";
	public String to_cust_name = "";
	public long to_cust_id = 0;
	public String content = "";
	public int category = 0;
	public String send_status = "";
	public String file_path = "";
	public String file_size = "";
	public int durationTime = 0;
	public String video = "";
	public int have_read = 0;
	public String insert_time = "";
	public String latitude = "";
	public String longitude = "";
	public String status_code = "";
	public String content_json = "";
	public String file_name = "";
	public String file_id = "";
	public String file_hash = "";
	public String pic_width = "";
	public String pic_height = "";
	/**
	 * Starts as a personal card (1).
	 */
	public int business_crad_type = BusinessCradType.PERSONAL_CRAD;
	public String business_crad_id = "";
	public String business_crad_name = "";
	public String red_packet_id = "";
	public int is_sys = 0;
	/**
	 * Defaults to 1 and travels in the third int slot of the parcel.
	 */
	public int video_chat_result = 1; // 视频的结果类型
	/**
	 * The ten spare fields travel at the end of the parcel, after is_sys.
	 */
	public String spare_field = "";
	public String spare_field1 = "";
	public String spare_field2 = "";
	public String spare_field3 = "";
	public String spare_field4 = "";
	public String spare_field5 = "";
	public String spare_field6 = "";
	public String spare_field7 = "";
	public String spare_field8 = "";
	public String spare_field9 = "";

	/**
	 * Reads each value in writeToParcel's order. An added field needs a matching read and write at
	 * the same position, or every later field is read from the wrong offset.
	 */
	public static final Parcelable.Creator<QyxMsg> CREATOR = new Parcelable.Creator<QyxMsg>() {
		@Override
		public QyxMsg createFromParcel(Parcel source) {
			QyxMsg p = new QyxMsg();
			p._id = source.readLong();
			p.msg_no = source.readString();
			p.msg_type = source.readString();
			p.msg_id = source.readString();
			p.chat_type = source.readInt();
			p.cust_type = source.readInt();
			// Read right after cust_type, not in declaration order, because writeToParcel writes
			// it there.
			p.video_chat_result = source.readInt();
			p.msg_time = source.readLong();
			p.msg_expire_time = source.readString();
			p.chat_id = source.readLong();
			p.from_cust_id = source.readLong();
			p.from_cust_name = source.readString();
			p.to_cust_name = source.readString();
			p.to_cust_id = source.readLong();
			p.content = source.readString();
			p.category = source.readInt();
			p.send_status = source.readString();
			p.file_path = source.readString();
			p.file_size = source.readString();
			// Read after file_size, matching the write order rather than the declaration order.
			p.file_name = source.readString();
			p.file_id = source.readString();
			p.file_hash = source.readString();
			p.pic_width = source.readString();
			p.pic_height = source.readString();
			p.durationTime = source.readInt();
			p.video = source.readString();
			p.have_read = source.readInt();
			p.insert_time = source.readString();
			p.latitude = source.readString();
			p.longitude = source.readString();
			p.status_code = source.readString();
			p.content_json = source.readString();
			p.business_crad_type = source.readInt();
			p.business_crad_id = source.readString();
			p.business_crad_name = source.readString();
			p.red_packet_id = source.readString();
			p.is_sys = source.readInt();
			// A String written as null comes back as null here, not as the "" default.
			p.spare_field = source.readString();
			p.spare_field1 = source.readString();
			p.spare_field2 = source.readString();
			p.spare_field3 = source.readString();
			p.spare_field4 = source.readString();
			p.spare_field5 = source.readString();
			p.spare_field6 = source.readString();
			p.spare_field7 = source.readString();
			p.spare_field8 = source.readString();
			p.spare_field9 = source.readString();
			return p;
		}

		@Override
		public QyxMsg[] newArray(int size) {
			return null;
		}
	};

	public QyxMsg() {
		// Two separate clock calls, so msg_no and insert_time can differ by a millisecond.
		this.msg_no = DateUtils.getCurrentMills() + "";
		this.insert_time = DateUtils.getCurrentMills() + "";
		// Seconds-based, unlike the millisecond strings above.
		this.msg_time = DateUtils.getCurrentSeconds();
	}

	/**
	 * The id arguments feed only msg_no. The numeric from_cust_id, to_cust_id and chat_id fields
	 * are not assigned here and keep their zero defaults.
	 */
	public QyxMsg(String from_cust_id, String to_cust_id, String chat_id) {
		this.insert_time = DateUtils.getCurrentMills() + "";
		this.msg_time = DateUtils.getCurrentSeconds();
		// Calls the instance method before other setup; it reads no instance state, only its
		// arguments and the clock.
		this.msg_no = getMsgNo(from_cust_id, to_cust_id, chat_id);
	}

	/**
	 * 产生的一条msg_no
	 * 
	 * @param from_cust_id
	 * @param to_cust_id
	 * @param chat_id
	 * @return 唯一的id
	 */
	public String getMsgNo(String from_cust_id, String to_cust_id, String chat_id) {
		// Joins the ids and the current milliseconds with colons. For example, "5", "7" and "0"
		// give "5:7:0:" followed by the millisecond count, so the same three ids still produce a
		// different input on a later millisecond.
		String str = from_cust_id + ":" + to_cust_id + ":" + chat_id + ":" + DateUtils.getCurrentMills();
		// The joined text is passed unchanged to get_sign64, whose result becomes msg_no.
		return QuaviViaKeyUtilis.get_sign64(str);

	}

	@Override
	public int describeContents() {
		// Zero, because the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the contract createFromParcel reads. A long, three Strings, then
		// three ints including video_chat_result.
		dest.writeLong(_id);
		dest.writeString(msg_no);
		dest.writeString(msg_type);
		dest.writeString(msg_id);
		dest.writeInt(chat_type);
		dest.writeInt(cust_type);
		dest.writeInt(video_chat_result);
		dest.writeLong(msg_time);
		dest.writeString(msg_expire_time);
		dest.writeLong(chat_id);
		dest.writeLong(from_cust_id);
		dest.writeString(from_cust_name);
		dest.writeString(to_cust_name);
		dest.writeLong(to_cust_id);
		dest.writeString(content);
		dest.writeInt(category);
		dest.writeString(send_status);
		dest.writeString(file_path);
		dest.writeString(file_size);
		dest.writeString(file_name);
		dest.writeString(file_id);
		dest.writeString(file_hash);
		dest.writeString(pic_width);
		dest.writeString(pic_height);
		dest.writeInt(durationTime);
		dest.writeString(video);
		dest.writeInt(have_read);
		dest.writeString(insert_time);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(status_code);
		dest.writeString(content_json);
		dest.writeInt(business_crad_type);
		dest.writeString(business_crad_id);
		dest.writeString(business_crad_name);
		dest.writeString(red_packet_id);
		// is_sys is the last int; only Strings follow.
		dest.writeInt(is_sys);

		dest.writeString(spare_field);
		dest.writeString(spare_field1);
		dest.writeString(spare_field2);
		dest.writeString(spare_field3);
		dest.writeString(spare_field4);
		dest.writeString(spare_field5);
		dest.writeString(spare_field6);
		dest.writeString(spare_field7);
		dest.writeString(spare_field8);
		dest.writeString(spare_field9);
	}

}
