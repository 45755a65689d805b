/*
 * Builds and sends broadcast Intents for three events: a friend request with a request count, a
 * received message with a last-message flag, and a server's send-status reply for a sent message.
 * Each Intent is limited to the application's own package name through setPackage, so only
 * receivers in this app get it. The two message-carrying broadcasts put the QyxMsg under the
 * "message" key as a Parcelable.
 */
package com.pelvalor.android.message.manage;

import android.content.Intent;
import android.os.Bundle;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.activity.QuaviViaBroadCastAction;
import com.pelvalor.android.protocol.QyxMsg;

public class BroadCastManage {

	/**
	 * 发送好友请求广播
	 * @param _QyxMsg
	 * @param _count
	 */
	public static void sendFriendBroad(QyxMsg _QyxMsg,int _count)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelable("message", _QyxMsg);
		intent.putExtras(bundle);
		// The count is the value returned when the friend request row was saved, and receivers
		// read it under "count".
		intent.putExtra("count", _count);
		intent.setAction(QuaviViaBroadCastAction.ACTION_FRIENDS_REQUEST);
		intent.setPackage(QuaviViaApplication.getInstance().getPackageName());
		QuaviViaApplication.getInstance().sendBroadcast(intent);
	}
	
	/**
	 * 发送消息的广播
	 * @param mQyxMsg 接收到的消息体
	 * @param is_last_msg 是否是最后一条消息
	 */
	public static void sendRecvMsgBroadcast(QyxMsg mQyxMsg,boolean is_last_msg) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("message", mQyxMsg);
		Intent intent = new Intent();
		intent.putExtra("is_last_msg", is_last_msg);
		intent.setAction(QuaviViaBroadCastAction.ACTION_PUSH_MSG_RECIVE);
		// putExtras merges the bundle into the extras already set, so the is_last_msg flag added
		// above is kept.
		intent.putExtras(bundle);
		intent.setPackage(QuaviViaApplication.getAppContext().getPackageName());
		QuaviViaApplication.getAppContext().sendBroadcast(intent);
	}
	
	/**
	 * 发送服务端接收消息状态的广播
	 * @param msg_time
	 * @param msg_no
	 * @param status_code
	 */
	public static void sendMsgStatusBroadCast(long msg_time,String msg_no,int status_code) {
		Intent intent = new Intent(QuaviViaBroadCastAction.ACTION_MSG_SEND_STAUTS);
		intent.putExtra("msg_time", msg_time);
		// Concatenating with an empty string means a null msg_no arrives as the text "null" rather
		// than a missing extra.
		intent.putExtra("msg_no", "" + msg_no);
		intent.putExtra("status_code", status_code);
		intent.setPackage(QuaviViaApplication.getAppContext().getPackageName());
		QuaviViaApplication.getAppContext().sendBroadcast(intent);
	}
}
