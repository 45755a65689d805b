/*
 * Plain serializable record of one group member: group and member ids as longs, display strings
 * defaulting to empty, plus a member class code.
 */
package com.pelvalor.android.entity;

import java.io.Serializable;

/**
 * 群成员实体类
 */
public class GroupMemberEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public long group_id = 0;
	public String nick_name = ""; // 群昵称
	public String role = ""; // 群角色
	public long cust_id = 0; // 群成员id
	public String rank_name = "";
	public int cust_class = 0;// 群成员类型
	public String group_member_json = "";

}
