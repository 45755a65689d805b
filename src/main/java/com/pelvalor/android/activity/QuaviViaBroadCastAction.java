/*
 * Broadcast action names built by appending fixed suffixes to the app package name.
 */
package com.pelvalor.android.activity;

public class QuaviViaBroadCastAction {
	/**
	 * Evaluated once when this class first loads, so setAppPackageName must have run before then;
	 * later changes do not reach these constants.
	 */
	public static final String ACTION_PUSH_MSG_RECIVE =  QuaviViaApplication.getInstance().getAppPackageName() + ".push.recv.action";

	public static final String ACTION_MSG_SEND_STAUTS = QuaviViaApplication.getInstance().getAppPackageName() + ".talk.send.status.action";

	public static final String ADD_FRIEND_ACTION = QuaviViaApplication.getInstance().getAppPackageName() + ".class.add.friend.action";
	
	public static final String ACTION_FRIENDS_REQUEST = QuaviViaApplication.getInstance().getAppPackageName() + ".friends.request.action";

}
