package com.quavivia.android.http;

/**
 * Http调用结果编码</br>
 *
 */
public class HttpInvokeResultCode {
	
	/**
	 * 调用成功 0
	 */
	public final static int RESULT_OK = 0;
	
	/**
	 * 请求参数为null 1000
	 */
	public final static int PARAMETER_NULL = 1000;
	
	/**
	 * 非法请求 1001
	 */
	public final static int ILLEGAL_REQUEST = 1001;
	
	/**
	 * 群已被删除或解散
	 */
	public final static int GROUP_DELETED = 1400;
	
	/**
	 * 自己已在群中
	 */
	public final static int IN_THE_GROUP = 1412;
}
