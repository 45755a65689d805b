/*
 * String constants for request states. Case differs, "created" against "Accepted", so comparisons
 * need the exact spelling.
 */
package com.pelvalor.android.entity;

public class UserRequestStatu {
	public final static String CREATED="created";   //创建
	public final static String ACCEPTED = "Accepted";
	public final static String REJECTED = "Rejected";
	public final static String IGNORED = "Ignored";	

}
