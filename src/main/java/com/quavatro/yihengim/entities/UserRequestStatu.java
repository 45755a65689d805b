/*
 * Request status strings. Only "created" is lowercase, so comparisons must match case exactly.
 */
package com.quavatro.yihengim.entities;

public class UserRequestStatu {
	public static final String CREATED = "created";
	public static final String ACCEPTED = "Accepted";
	public static final String IGNORED = "Ignored";
	public static final String REJECTED = "Rejected";
}
