/*
 * Plain serializable record of one group chat's settings and counts. Fields default to empty
 * strings or to fixed ints, and some defaults are not 0: is_admin and join_status start at -1,
 * while the shake, sound and show-name switches start at 1.
 */
package com.pelvalor.android.entity;

import java.io.Serializable;

public class GroupTalkEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public long group_id = 0;

    public String group_name = "";

    public int group_type = 0;// 群组类型

    public String created_date = "";

    public int is_top = 0;

    /**
     * -1 lets an object whose value was never filled in be told apart from one where 0 was set.
     */
    public int is_admin = -1;// 表示是否是管理员

    public int is_save_to_book = 0;// 是否保存到通讯录

    public int max_count = 0;// 群人数

    /**
     * Kept separately from max_count; nothing here checks that has_count stays at or below it.
     */
    public int has_count = 0;

    public String group_info_json = "";// 群内容

    public String introduce = "";// 群公告

    public String creator_cust_name = "";// 群创建者昵称

    public String creator_cust_id = "";// 群创建者id

    public String my_name_in_group = "";// 我在群的名字

    public int org_type_id = 0;// 组织类型Id

    public int org_id = 0;// 组织id

    public int request_count = 0;// 请求数量

    public int is_shock = 1;// 是否震动

    public int is_remind = 0;// 是否信息提醒

    public int is_show_member_name = 1;// 是否显示成员昵称

    public int is_sound = 1;

    /**
     * Starts at -1 like is_admin, not at 0.
     */
    public int join_status = -1;// 加入状态

    public String spare_field = "";

    public String spare_field1 = "";

    public String spare_field2 = "";

    public String spare_field3 = "";

    public String spare_field4 = "";
}
