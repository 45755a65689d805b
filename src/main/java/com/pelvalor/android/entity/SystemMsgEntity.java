/*
 * Parcelable record of one system message with its JSON content. msg_time defaults to the current
 * seconds at construction. writeToParcel and createFromParcel share the order id, msg_no,
 * msg_type, msg_time, content_json. This order differs from SystemCountMsgEntity's, so a parcel
 * written by one cannot be read by the other. toString prints every field for logging.
 */
package com.pelvalor.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvalor.android.utilities.DateUtils;

public class SystemMsgEntity implements Parcelable {
    /**
     * Primitive long, so unlike SystemCountMsgEntity.id it can be parceled without being set, and
     * is then 0.
     */
    public long id;
    public String msg_no;
    public int msg_type;
    public String msg_time=String.valueOf(DateUtils.getCurrentSeconds());
    public String content_json;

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
        dest.writeString(msg_time);
        dest.writeString(content_json);
    }

    public static final Creator<SystemMsgEntity> CREATOR = new Creator<SystemMsgEntity>() {

        @Override
        public SystemMsgEntity createFromParcel(Parcel source) {
            SystemMsgEntity p=new SystemMsgEntity();
            p.id=source.readLong();
            p.msg_no=source.readString();
            p.msg_type=source.readInt();
            // The default timestamp made by the constructor is replaced by the parceled value
            // here.
            p.msg_time=source.readString();
            p.content_json=source.readString();
            return p;
        }

        @Override
        public SystemMsgEntity[] newArray(int size) {
            return new SystemMsgEntity[size];
        }
    };

    @Override
    public String toString() {
        return "[id="+id+",msg_type="+msg_type+",msg_no="+msg_no+",msg_time="+msg_time+",content_json="+content_json+"]";
    }
}
