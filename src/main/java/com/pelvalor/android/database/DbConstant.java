/*
 * Holds SQLite DDL strings for the message, recent-chat, friend-request, news, friend, group,
 * group-member and system tables, each followed by the index statements that refer to it. An index
 * statement names its table, so the table's CREATE must run first or SQLite reports no such table.
 * None of the statements use IF NOT EXISTS, so running one a second time on the same database
 * fails because the object already exists. The DataBase*Columns classes repeat column names from
 * these strings, and the two must stay in step.
 */
package com.pelvalor.android.database;

/**
 * 数据库常量
 */
public class DbConstant {

    /**
     * Holds one row per recent conversation. chat_id is the other party's id or the group id,
     * msg_count is a message count, and is_editor and is_at are INTEGER flags for drafts and @
     * mentions. No column is unique apart from _id, so inserting twice for the same chat_id leaves
     * two rows.
     */
    public static final String CREATE_TBL_TOP_MSG = "Create TABLE TOP_MSG(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            // 消息编号
            + "msg_no TEXT,"
            // 消息ID
            + "msg_id TEXT,"
            // 消息类型
            + "msg_type TEXT,"
            //聊天类别
            + "chat_type INTEGER,"
            //客户类别
            + "cust_type INTEGER,"
            //是否是草稿
            + "is_editor INTEGER,"
            //是否是@消息
            + "is_at INTEGER,"
            //消息发送时间
            + "msg_time BIGINT,"
            // 消息发送人Id
            + "from_cust_id BIGINT,"
            //最近聊天消息的对方id,或者最近群组聊天组织id
            + "chat_id BIGINT,"
            // 消息发送人姓名
            + "from_cust_name TEXT,"
            //最近聊天消息的对方名称，或群组聊天组织名称
            + "chat_name TEXT,"
            // 消息内容
            + "content TEXT,"
            // 消息内容json格式
            + "content_json TEXT,"
            // 消息发送类别
            + "category BIGINT,"
            // 消息数
            + "msg_count INTEGER,"
            //是否置顶
            + "is_top INTEGER,"
            + "spare_field TEXT,"
            + "spare_field1 TEXT,"
            + "spare_field2 TEXT,"
            + "spare_field3 TEXT,"
            + "spare_field4 TEXT)";
    /**
     * Indexes TOP_MSG by msg_time so that ordering conversations by their latest message time can
     * use the index; TOP_MSG must already exist.
     */
    public static final String CREATE_TBL_TOP_MSG_INDEX = "CREATE INDEX \"top_msg_msg_time\" ON \"TOP_MSG\" (\"msg_time\")";


    /**
     * Holds individual chat messages. _id is the local autoincrement key, while msg_id and msg_no
     * carry no unique constraint. Several numeric-looking fields are TEXT: msg_expire_time,
     * file_size, pic_width, pic_height, send_status, insert_time and status_code. SQLite compares
     * these as strings, so for example '9' sorts after '10'. durationTime is the only camel-case
     * column name.
     */
    public static final String CREATE_TBL_MSG = "Create TABLE MSG(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            // 消息编号
            + "msg_no TEXT,"
            // 消息类型
            + "msg_type TEXT,"
            // 消息ID
            + "msg_id TEXT,"
            //聊天类别
            + "chat_type INTEGER,"
            //客户类别
            + "cust_type INTEGER,"
            // 消息发送时间
            + "msg_time BIGINT,"
            // 视频聊天结果
            + "video_chat_result BIGINT,"
            //消息过期失效时间
            + "msg_expire_time TEXT,"
            //聊天会话id
            + "chat_id BIGINT,"
            // 消息发送人Id
            + "from_cust_id BIGINT, "
            // 消息发送人姓名
            + "from_cust_name TEXT,"
            // 消息接收人Id
            + "to_cust_id BIGINT,"
            // 消息接收人姓名
            + "to_cust_name TEXT,"
            // 消息内容
            + "content TEXT,"
            // 消息内容json格式
            + "content_json TEXT,"
            // 消息类别
            + "category BIGINT,"
            // 消息时长
            + "durationTime INTEGER,"
            // 视频信息
            + "video TEXT,"
            // 纬度
            + "latitude TEXT,"
            // 经度
            + "longitude TEXT,"
            // 文件路径
            + "file_path TEXT,"
            // 文件大小
            + "file_size TEXT,"
            // 文件ID
            + "file_id TEXT,"
            // 文件HASH
            + "file_hash TEXT,"
            // 图片宽度
            + "pic_width TEXT,"
            // 图片高度
            + "pic_height TEXT,"
            // 发送消息状态
            + "send_status TEXT,"
            //文件名称( 视频文件名称 )
            + "file_name TEXT,"
            //消息是否已读
            + "have_read INTEGER,"
            //消息插入时间
            + "insert_time TEXT,"
            //商务名片
            + "business_crad_type INTEGER,"
            + "business_crad_id TEXT,"
            + "business_crad_name TEXT,"
            //商务红包
            + "red_packet_id TEXT,"
            //聊天结果
            + "status_code TEXT,"
            //个人或者群组系统消息
            + "is_sys INTEGER,"
            + "spare_field TEXT,"
            + "spare_field1 TEXT,"
            + "spare_field2 TEXT,"
            + "spare_field3 TEXT,"
            + "spare_field4 TEXT,"
            + "spare_field5 TEXT,"
            + "spare_field6 TEXT,"
            + "spare_field7 TEXT,"
            + "spare_field8 TEXT,"
            + "spare_field9 TEXT)";
    /**
     * Paired with msg_to_from_cust_id below. This index serves filters on from_cust_id alone or on
     * both ids, and the twin serves filters on to_cust_id alone.
     */
    public static final String CREATE_TBL_MSG_INDEX = "CREATE INDEX \"msg_from_to_cust_id\" ON \"MSG\" (\"from_cust_id\",\"to_cust_id\")";
    public static final String CREATE_TBL_MSG_INDEX1 = "CREATE INDEX \"msg_to_from_cust_id\" ON \"MSG\" (\"to_cust_id\",\"from_cust_id\")";
    /**
     * Single-column index for lookups by chat_id.
     */
    public static final String CREATE_TBL_MSG_INDEX2 = "CREATE INDEX \"msg_chat_id\" ON \"MSG\" (\"chat_id\")";
    /**
     * Supports ordering and range filters on the BIGINT msg_time.
     */
    public static final String CREATE_TBL_MSG_INDEX3 = "CREATE INDEX \"msg_msg_time\" ON \"MSG\" (\"msg_time\")";
    /**
     * Speeds up lookups by msg_id. The index is not unique, so two rows with the same msg_id are
     * still accepted.
     */
    public static final String CREATE_TBL_MSG_INDEX4 = "CREATE INDEX \"msg_msg_id\" ON \"MSG\" (\"msg_id\")";


    /**
     * Stores friend requests. notice_id and from_cust_id are BIGINT, while request_type,
     * request_time and request_status are TEXT.
     */
    public static final String CREATE_REQUEST = "Create TABLE FRIENDS_REQUEST(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            //通知消息id
            + "notice_id BIGINT,"
            //联系人姓名
            + "from_cust_name TEXT,"
            //联系人id
            + "from_cust_id BIGINT,"
            //备注请求
            + "content TEXT,"
            //请求类型
            + "request_type TEXT,"
            //请求时间
            + "request_time TEXT,"
            //好友状态
            + "request_status TEXT)";
    /**
     * request_time is TEXT, so this index orders rows by string comparison. That matches time
     * order only when every value is written in one fixed-width format; for example, '2:05' sorts
     * after '10:05'.
     */
    public static final String CREATE_REQUEST_INDEX = "CREATE INDEX \"friends_request_request_time\" ON \"FRIENDS_REQUEST\" (\"request_time\")";


    /**
     * Stores news items with the full body in news_json. msg_type here is BIGINT while MSG stores
     * msg_type as TEXT, so the same type value compares numerically in NEWS and as a string in
     * MSG.
     */
    public static final String CREATE_NEWS = "Create TABLE NEWS(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            //发送方名称
            + "from_cust_name TEXT,"
            //消息编号
            + "msg_no TEXT,"
            //发送方id
            + "from_cust_id BIGINT,"
            //消息类型
            + "msg_type BIGINT,"
            //时间
            + "time TEXT,"
            //消息体json
            + "news_json TEXT)";
    /**
     * Lets lookups by msg_no use an index.
     */
    public static final String CREATE_NEWS_MSG_NO_INDEX = "CREATE INDEX \"news_msg_no\" ON \"NEWS\" (\"msg_no\")";
    /**
     * Lets filtering NEWS by its numeric msg_type use an index.
     */
    public static final String CREATE_NEWS_INDEX = "CREATE INDEX \"news_msg_type\" ON \"NEWS\" (\"msg_type\")";


    /**
     * Unlike the other tables, FRIENDS has no _id column and uses cust_id TEXT as its primary key.
     * Inserting an existing cust_id therefore fails with a constraint error unless a conflict
     * clause such as INSERT OR REPLACE is used. The string ends with a semicolon, which SQLite
     * accepts for a single statement.
     */
    public static final String CREATE_FRIEND = "CREATE TABLE FRIENDS(cust_id TEXT PRIMARY KEY,"
            //昵称
            + "nick_name TEXT,"
            //备注
            + "remarks_name TEXT,"
            //真实名称
            + "real_name TEXT,"
            //拼音名称
            + "pinyin_name TEXT,"
            //标签
            + "label TEXT,"
            //手机号码
            + "mobile TEXT,"
            //生日
            + "birthday TEXT,"
            //邮箱
            + "email TEXT,"
            //身份证号
            + "idenum TEXT,"
            //年龄
            + "age BIGINT,"
            //手机提醒
            + "is_remind BIGINT,"
            //是否置顶
            + "is_top BIGINT,"
            //性别
            + "sex BIGINT,"
            //联系人json信息
            + "friend_json TEXT,"
            //备用字段
            + "spare_field TEXT,"
            + "spare_field1 TEXT,"
            + "spare_field2 TEXT,"
            + "spare_field3 TEXT,"
            + "spare_field4 TEXT);";
    /**
     * Separate named index on the cust_id primary-key column of FRIENDS.
     */
    public static final String CREATE_FRIENDS_CUST_ID_INDEX = "CREATE INDEX \"friends_cust_id\" ON \"FRIENDS\" (\"cust_id\")";


    /**
     * Stores one group per row under an autoincrement _id. group_id has neither a unique
     * constraint nor an index in this schema, so a lookup by group_id scans the table.
     * creator_cust_id is TEXT while member ids elsewhere are BIGINT. The columns from is_top
     * through is_shock are INTEGER flags or counts, and group_info_json holds the group as JSON.
     */
    public static final String CREATE_GROUP_TALK = "Create TABLE GROUP_TALK(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            //群组id
            + "group_id BIGINT, "
            //群组名称
            + "group_name TEXT,"
            //群组类型
            + "group_type INTEGER,"
            //创建时间
            + "created_date TEXT, "
            //群组介绍
            + "introduce TEXT, "
            //群主id
            + "creator_cust_id TEXT,"
            //群主名称
            + "creator_cust_name TEXT,"
            //在群组的昵称
            + "my_name_in_group TEXT,"
            //是否置顶
            + "is_top INTEGER,"
            //是否显示群组成员名称
            + "is_show_member_name INTEGER,"
            //是否提醒
            + "is_remind INTEGER,"
            //是否保存到通讯录
            + "is_save_to_book INTEGER,"
            //是否有权限人
            + "is_admin INTEGER,"
            //最大人数
            + "max_count INTEGER,"
            //已有人
            + "has_count INTEGER,"
            //群组类型id
            + "org_type_id INTEGER,"
            //组织ID
            + "org_id INTEGER,"
            //群组声音
            + "is_sound INTEGER,"
            //是否震动
            + "is_shock INTEGER,"
            //群组json信息
            + "group_info_json TEXT,"
            //加入状态
            + "join_status INTEGER,"
            //请求人数
            + "request_count INTEGER,"
            //备用字段
            + "spare_field TEXT,"
            + "spare_field1 TEXT,"
            + "spare_field2 TEXT,"
            + "spare_field3 TEXT,"
            + "spare_field4 TEXT)";


    /**
     * Stores group membership rows. group_id, cust_id and cust_class are BIGINT, while role,
     * rank_name and nick_name are TEXT.
     */
    public static final String CREATE_GROUP_TALK_CUST = "Create TABLE GROUP_TALK_CUST(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            //群组id
            + "group_id BIGINT,"
            //群成员姓名
            + "nick_name TEXT,"
            //群成员身份
            + "role TEXT,"
            //群成员id
            + "cust_id BIGINT,"
            //群成员头衔
            + "rank_name TEXT,"
            //群成员json格式
            + "group_member_json TEXT,"
            //群成员客户编号
            + "cust_class BIGINT)";
    /**
     * Accepts each (group_id, cust_id) pair only once. For example, a second insert of member 42
     * into group 7 fails with a constraint error. Under INSERT OR REPLACE it instead deletes the
     * old row and inserts the new one, so writing the same member list again leaves one row per
     * member.
     */
    public static final String CREATE_GROUP_TALK_CUST_UNIQUE_INDEX = "CREATE UNIQUE INDEX \"group_talk_cust_group_cust_id_unique\" ON \"GROUP_TALK_CUST\" (\"group_id\",\"cust_id\")";

    /**
     * Stores system notices, each kept whole in content_json. msg_type (BIGINT) and msg_no are
     * split out so that the two indexes below can filter on them. msg_time is TEXT here.
     */
    public static final String CREATE_SYSTEM = "Create TABLE SYSTEM_INFO(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            //消息类型
            + "msg_type BIGINT,"
            + "msg_no TEXT,"
            + "msg_time TEXT,"
            //消息json串
            + "content_json TEXT)";
    /**
     * Index for filtering system notices by their numeric msg_type.
     */
    public static final String CREATE_SYSTEM_MSG_TYPE_INDEX = "CREATE INDEX \"system_info_msg_type\" ON \"SYSTEM_INFO\" (\"msg_type\")";
    /**
     * Index for lookups of a system notice by msg_no.
     */
    public static final String CREATE_SYSTEM_MSG_NO_INDEX = "CREATE INDEX \"system_info_msg_no\" ON \"SYSTEM_INFO\" (\"msg_no\")";

    /**
     * Has the same key columns as SYSTEM_INFO, with a BIGINT msg_count in place of a JSON body.
     * Neither msg_type nor msg_no is unique, so several count rows can exist for one type.
     */
    public static final String CREATE_SYSTEM_COUNT = "Create TABLE SYSTEM_COUNT_INFO(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            //消息类型
            + "msg_type BIGINT,"
            + "msg_no TEXT,"
            + "msg_time TEXT,"
            //消息数量
            + "msg_count BIGINT)";
    /**
     * Index for finding count rows by msg_type.
     */
    public static final String CREATE_SYSTEM_COUNT_MSG_TYPE_INDEX = "CREATE INDEX \"system_count_msg_type\" ON \"SYSTEM_COUNT_INFO\" (\"msg_type\")";
    /**
     * Index for finding count rows by msg_no.
     */
    public static final String CREATE_SYSTEM_COUNT_MSG_NO_INDEX = "CREATE INDEX \"system_count_msg_no\" ON \"SYSTEM_COUNT_INFO\" (\"msg_no\")";


}
