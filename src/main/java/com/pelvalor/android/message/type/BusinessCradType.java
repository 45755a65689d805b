package com.pelvalor.android.message.type;

/**
 * 类型描述：名片类型类
 */
public class BusinessCradType {

	/**
	 * 描述：个人名片
	 */
	public static final int PERSONAL_CRAD = 1;
	
	/**
	 * 描述：公众号名片
	 */
	public static final int PUBLIC_NO_CRAD = 2;
}
