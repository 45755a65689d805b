/*
 * Serializable record of one workbench application, with its logo, title, url and numeric type as
 * parsed from the server reply.
 */
package com.quavatro.yihengim.activity.oa;

import java.io.Serializable;

public class AppEntity implements Serializable{

	private static final long serialVersionUID = 1L;

	/*
	 * 应用的logo
	 */
	public String logo;

	/*
	 * 应用的标题
	 */
	public String title;

	/*
	 * 应用的url路径
	 */
	public String url;
	
	/*
	 * 应用的类型
	 */
	public int type;

}
