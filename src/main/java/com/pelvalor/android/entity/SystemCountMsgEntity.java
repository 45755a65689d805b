/*
 * Parcelable record of a per-type system message count. A new object stamps msg_time with the
 * current seconds as a string. writeToParcel and CREATOR must list fields in the same order: id,
 * msg_no, msg_type, msg_count, msg_time. createFromParcel starts from the default constructor, so
 * the fresh timestamp is always replaced by the parceled one.
 */
package com.pelvalor.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvalor.android.utilities.DateUtils;

public class SystemCountMsgEntity implements Parcelable {
    /**
     * Boxed Long: writeLong unboxes it, so id must be set before parceling, or a
     * NullPointerException is thrown; read-back objects always have it non-null.
     */
    public Long id;
    public int msg_type;
    public int msg_count;
    public String msg_no;
    public String msg_time=String.valueOf(DateUtils.getCurrentSeconds());

    @Override
    public int describeContents() {
        return 0;
    }

    // 写入顺序须与 createFromParcel 的读取顺序一致
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(msg_no);
        dest.writeInt(msg_type);
        dest.writeInt(msg_count);
        dest.writeString(msg_time);

    }

    public static final Creator<SystemCountMsgEntity> CREATOR = new Creator<SystemCountMsgEntity>() {

        @Override
        public SystemCountMsgEntity createFromParcel(Parcel source) {
            SystemCountMsgEntity p=new SystemCountMsgEntity();
            // Each read consumes the next value in the parcel, so reordering these lines shifts
            // every later field.
            p.id=source.readLong();
            p.msg_no=source.readString();
            p.msg_type=source.readInt();
            p.msg_count=source.readInt();
            p.msg_time=source.readString();
            return p;
        }

        @Override
        public SystemCountMsgEntity[] newArray(int size) {
            return new SystemCountMsgEntity[size];
        }
    };
}
