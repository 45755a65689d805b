/*
 * Column-name constants for the FRIENDS table defined by CREATE_FRIEND in DbConstant. Each value
 * must match that DDL's spelling exactly, because SQLite only rejects a misspelled column when the
 * statement runs. The table has no _id column, so every constant here names a real column.
 */
package com.pelvalor.android.database;

public class DataBaseFriendColumns {

    public static final String TABLE_FRIEND = "FRIENDS";
    /**
     * cust_id is the table's TEXT primary key, so friend ids are stored and compared as strings
     * rather than numbers.
     */
    public static final String CUST_ID = "cust_id";
    public static final String NICK_NAME = "nick_name";
    public static final String REMARKS_NAME = "remarks_name";
    public static final String REAL_NAME = "real_name";
    public static final String PINGYING_NAME = "pinyin_name";
    public static final String LABEL = "label";//标签
    public static final String MOBILE = "mobile";
    public static final String BIRTHDAY = "birthday";
    public static final String EMAIL = "email";
    public static final String IDENUM = "idenum";
    /**
     * age, is_remind, is_top and sex are BIGINT columns in the DDL, while all the name and contact
     * fields are TEXT.
     */
    public static final String AGE = "age";
    public static final String IS_REMIND = "is_remind";
    public static final String IS_TOP = "is_top";
    public static final String SEX = "sex";
    /**
     * friend_json holds a JSON form of the contact alongside the separate columns.
     */
    public static final String FRIEND_JSON = "friend_json";
    public static final String SPARE_FIELD = "spare_field";
    public static final String SPARE_FIELD1 = "spare_field1";
    public static final String SPARE_FIELD2 = "spare_field2";
    public static final String SPARE_FIELD3 = "spare_field3";
    public static final String SPARE_FIELD4 = "spare_field4";
}
