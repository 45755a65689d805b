package com.pelvalor.android.message.type;

/**
 * 
 * <p>
 * 描述：我的收藏的类型
 * 
 */
public class MyCollectType {
	/**
	 * 描述：文本
	 */
	public static final int TEXT = 1;
	/**
	 * 描述：图片
	 */
	public static final int IMAGE = 2;
	/**
	 * 描述：网页
	 */
	public static final int WEBPAGE = 3;
}
