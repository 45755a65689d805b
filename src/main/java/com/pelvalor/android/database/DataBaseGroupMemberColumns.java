/*
 * Column-name constants for group membership rows. In DbConstant a unique index on group_id and
 * cust_id allows only one row per member per group, so the two columns together identify a row.
 */
package com.pelvalor.android.database;

public class DataBaseGroupMemberColumns {
    //表名为GROUP_TALK_CUST
    public static final String GROUP_ID = "group_id";
    public static final String NICK_NAME = "nick_name";
    public static final String ROLE = "role";
    public static final String CUST_ID = "cust_id";
    public static final String RANK_NAME = "rank_name";
    public static final String GROUP_MEMBER_JSON = "group_member_json";
    public static final String CUST_CLASS = "cust_class";
}
