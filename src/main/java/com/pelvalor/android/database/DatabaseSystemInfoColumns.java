/*
 * Column names for SYSTEM_INFO. In that DDL msg_time is TEXT rather than BIGINT as in MSG, so it
 * compares as a string.
 */
package com.pelvalor.android.database;

/**
 * SYSTEM_INFO表头
 */
public class DatabaseSystemInfoColumns {

    public static final String MSG_TYPE = "msg_type";
    public static final String MSG_NO = "msg_no";
    public static final String MSG_TIME = "msg_time";
    public static final String CONTENT_JSON = "content_json";
}
