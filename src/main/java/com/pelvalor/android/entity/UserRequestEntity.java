/*
 * Record of one request sent by another customer; its status strings match the constants in
 * UserRequestStatu.
 */
package com.pelvalor.android.entity;

public class UserRequestEntity {
	public int _id = 0;
	
	public long notice_id;
	
	public long from_cust_id = 0;
	
	public String from_cust_name;
	
	public String request_type;
	
	public String request_time;
	
	public String content;
	/**
	 * 
	 * 请求状态 （created、Accepted、Rejected、Ignored）
	 */
	public String request_status;
}
