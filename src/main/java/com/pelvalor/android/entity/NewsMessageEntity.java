/*
 * Serializable record of one news message; no field has an initializer, so its strings start null.
 */
package com.pelvalor.android.entity;

import java.io.Serializable;

public class NewsMessageEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public String msg_no;
	public String time;
	public int msg_type;
	public long from_cust_id;
	public String from_cust_name;
	public String newsJson;

}
