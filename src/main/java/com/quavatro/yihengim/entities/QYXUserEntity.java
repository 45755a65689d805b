/*
 * Serializable user profile. The String fields start as empty strings rather than null, and the
 * int fields start at 0.
 */
package com.quavatro.yihengim.entities;

import java.io.Serializable;

public class QYXUserEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String custid = "";
	public String nickname = "";
	public String realname = "";
	public String pinyinname = "";
	public int sex;
	public String birthday = "";
	public String mobile = "";
	public String email = "";
	public String idenum = "";
	public String area = "";
	public int status;
	public int is_friend;
	public String token = "";
	public String signature = "";
	public int age;
}
