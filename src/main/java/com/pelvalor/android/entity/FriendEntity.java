/*
 * Holds one friend's profile as public fields that default to empty strings, and orders friends by
 * a pinyin sort key derived from the nickname. Both generateQueryString and compare get that key
 * from one shared static ChinesePinyinUtility, so search keys and sort order come from the same
 * conversion. An instance also serves as a Comparator, so a list can be sorted by passing any
 * FriendEntity to a sort call.
 */
package com.pelvalor.android.entity;

import android.common.ChinesePinyinUtility;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 朋友实体类
 */
public class FriendEntity implements Comparator<FriendEntity>, Serializable {
	private static final long serialVersionUID = 1L;
	
	public String cust_id = "";
	public String nick_name = "";//昵称
	public String remarks_name = "";//自定义备注名称
	public String real_name = "";//真实姓名
	public String pinyin_name = "";//拼音
	public String birthday = "";//生日
	public String mobile = "";//手机
	public String email = "";
	public String label = "";//标签
	public String idenum = "";//身份证号
	public String friend_json = "";
	public String spare_field = "";
	public String spare_field1 = "";
	public String spare_field2 = "";
	public String spare_field3 = "";
	public String spare_field4 = "";
	public int age;
	public int is_top;
	public int is_remind;
	public int sex;
	
	/**
	 * Shared by all instances; being static, it is not written out when an entity is serialized.
	 */
	private static ChinesePinyinUtility chinesePinyinUtility=new ChinesePinyinUtility();
	
	/***
	 * 生成用于查询的字符串
	 *
	 */
	public String generateQueryString()
	{
		// A null or empty nickname skips the converter and yields a single space, so callers
		// always get a non-null key.
		if(!TextUtils.isEmpty(nick_name))
		{
			return chinesePinyinUtility.getSortKey(nick_name);
		}

		return " ";
	}

	/****
	 * 比较两个好友的大小。
	 */
	@Override
	public int compare(FriendEntity lfriend,FriendEntity  rfriend) {
		// Only nick_name decides the order; remarks_name and real_name are ignored, and equal keys
		// compare as 0.
		String l=chinesePinyinUtility.getSortKey(lfriend.nick_name);
		String r=chinesePinyinUtility.getSortKey(rfriend.nick_name);

		return l.compareTo(r);
	}

	@Override
	public String toString() {
		return "FriendEntity [cust_id=" + cust_id + ", nick_name=" + nick_name
				+ ", real_name=" + real_name + ", remarks_name = " + remarks_name
				+ ",pinyin_name=" + pinyin_name + ",birthday=" + birthday
				+ ", mobile=" + mobile + ",email=" + email + ",idenum="
				+ idenum + ",age=" + age + ",label=" + label + ",is_top="
				+ is_top + ",is_remind=" + is_remind + ",sex="
				+ sex + ",spare_field=" + spare_field
				+ ",spare_field1=" + spare_field1 + ",spare_field2=" + spare_field2
				+ ",spare_field3=" +spare_field3 + ",spare_field4=" + spare_field4 +"]";

	}
}
