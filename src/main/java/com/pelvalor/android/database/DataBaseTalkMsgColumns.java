/*
 * Column-name constants for the MSG table created by CREATE_TBL_MSG in DbConstant. They cover only
 * part of that table. Columns such as chat_id, content_json, send_status, file_size and is_sys
 * appear only in the DDL string. Every value listed here must keep the DDL's spelling, or a
 * statement that uses it fails when SQLite runs it.
 */
package com.pelvalor.android.database;

public class DataBaseTalkMsgColumns {

    public static final String MSG_NO = "msg_no";
    public static final String MSG_TYPE = "msg_type";
    public static final String MSG_ID = "msg_id";
    public static final String CUST_TYPE = "cust_type";
    /**
     * msg_time is BIGINT and has its own index, msg_msg_time, so ordering or range filters on it
     * can avoid a full scan.
     */
    public static final String MSG_TIME = "msg_time";
    /**
     * video_chat_result is stored as BIGINT.
     */
    public static final String VIDEO_CHAT_RESULT = "video_chat_result";

    /**
     * from_cust_id and to_cust_id are covered by two composite indexes in opposite column orders,
     * so a filter on either id alone can still use an index.
     */
    public static final String FROM_CUST_ID = "from_cust_id";
    public static final String FROM_CUST_NAME = "from_cust_name";
    public static final String TO_CUST_ID = "to_cust_id";
    public static final String TO_CUST_NAME = "to_cust_name";
    public static final String CONTENT = "content";
    public static final String CATEGORY = "category";
    public static final String FILE_PATH = "file_path";
    public static final String RED_PACKET_ID = "red_packet_id";
    /**
     * have_read is an INTEGER column in the DDL.
     */
    public static final String HAVE_READ = "have_read";

    /**
     * These three columns make up the business card fields: an INTEGER type plus a TEXT id and a
     * TEXT name.
     */
    public static final String BUSINESS_CRAD_TYPE = "business_crad_type";
    public static final String BUSINESS_CRAD_ID = "business_crad_id";
    public static final String BUSIINESS_CRAD_NAME = "business_crad_name";

    public static final String SPARE_FIELD = "spare_field";
    public static final String SPARE_FIELD1 = "spare_field1";
    public static final String SPARE_FIELD2 = "spare_field2";
    public static final String SPARE_FIELD3 = "spare_field3";
    public static final String SPARE_FIELD4 = "spare_field4";
    public static final String SPARE_FIELD5 = "spare_field5";
    public static final String SPARE_FIELD6 = "spare_field6";
    public static final String SPARE_FIELD7 = "spare_field7";
    public static final String SPARE_FIELD8 = "spare_field8";
    public static final String SPARE_FIELD9 = "spare_field9";

}
