/*
 * Column-name constants for the group table built by CREATE_GROUP_TALK in DbConstant, and the
 * strings must stay identical to that DDL. The schema also has an autoincrement _id key that is
 * not listed here. group_id has no unique constraint and no index there.
 */
package com.pelvalor.android.database;

public class DataBaseGroupTalkColumns {

    //表名为GROUP_TALK
    public static final String GROUP_ID = "group_id";
    public static final String GROUP_NAME = "group_name";
    public static final String GROUP_TYPE = "group_type";
    /**
     * created_date is a TEXT column, so it sorts as a string rather than as a number.
     */
    public static final String CREATEED_DATE = "created_date";
    public static final String INTRODUCE = "introduce";
    /**
     * creator_cust_id is TEXT in the DDL, while the member table stores cust_id as BIGINT, so
     * comparing the two columns mixes text with numbers.
     */
    public static final String CREATOR_CUST_ID = "creator_cust_id";
    public static final String CREATOR_CUST_NAME = "creator_cust_name";
    /**
     * The string value is spelled "my_name_in_group", so only this constant's identifier differs
     * from the DDL column.
     */
    public static final String MY_NAME_IN_GORUP = "my_name_in_group";
    public static final String IS_TOP = "is_top";
    public static final String IS_SHOW_MEMBER_NAME = "is_show_member_name";
    public static final String IS_REMIND = "is_remind";
    public static final String IS_SAVE_TO_BOOK = "is_save_to_book";
    public static final String IS_ADMIN = "is_admin";
    /**
     * max_count and has_count are both INTEGER columns.
     */
    public static final String MAX_COUNT = "max_count";
    public static final String HAS_COUNT = "has_count";
    public static final String ORG_TYPE_ID = "org_type_id";
    public static final String ORG_ID = "org_id";
    public static final String IS_SOUND = "is_sound";
    public static final String IS_SHOCK = "is_shock";
    /**
     * group_info_json stores a JSON form of the group next to the split-out columns.
     */
    public static final String GROUP_INFO_JSON = "group_info_json";
    /**
     * join_status and request_count are INTEGER columns.
     */
    public static final String JOIN_STATUS = "join_status";
    public static final String REQUEST_COUNT = "request_count";
    public static final String SPARE_FIELD = "spare_field";
    public static final String SPARE_FIELD1 = "spare_field1";
    public static final String SPARE_FIELD2 = "spare_field2";
    public static final String SPARE_FIELD3 = "spare_field3";
    public static final String SPARE_FIELD4 = "spare_field4";

}
