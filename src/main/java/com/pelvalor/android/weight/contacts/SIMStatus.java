/*
 * Integer codes that readSIMCard returns for the SIM card state, from 0 for unknown to 5 for
 * ready.
 */
package com.pelvalor.android.weight.contacts;

public class SIMStatus {

	public static final int UNKNOWN_STATUS = 0;
	/**
	 * 表示无SIM卡
	 */
	public static final int NO_SIM = 1;
	/**
	 * 需要PIN码解锁
	 */
	public static final int NEED_UNLOCK_PIN = 2;
	/**
	 * 需要网络锁解锁
	 */
	public static final int NEED_UNLOCK_NETWORK_PIN = 3;
	/**
	 * 需要PUK码解锁
	 */
	public static final int NEED_UNLOCK_PUK = 4;
	/**
	 * SIM卡可用
	 */
	public static final int NORMAL = 5;
	
	
}
