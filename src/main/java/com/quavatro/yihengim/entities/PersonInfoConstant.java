/*
 * Short codes naming which personal-info field to update, numbered 1 to 6, with -1 meaning none.
 */
package com.quavatro.yihengim.entities;

public class PersonInfoConstant {
	public static final short updateName = 1;
	public static final short updateEmail = 2;
	public static final short updateSex = 3;
	public static final short updateArea = 4;
	public static final short updateSignature = 5;
	public static final short updateAge = 6;
	public static final short updateNothing = -1;
}
