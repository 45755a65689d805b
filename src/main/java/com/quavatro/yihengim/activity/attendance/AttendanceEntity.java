/*
 * Serializable record for one attendance row parsed from the list response; the check-in and
 * check-out times are seconds, and 0 means none.
 */
package com.quavatro.yihengim.activity.attendance;

import java.io.Serializable;

public class AttendanceEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public int entid;
	public String checkindate;
	public String custid;
	public long checkintime;
	public long checkouttime;
	public String timetablestart;
	public String timetableend;
	public int abnormal = 0;
}
