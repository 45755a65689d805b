/*
 * Applies a server's send-status reply to a sent message. The status code becomes "y" or "n", and
 * the message number is normalised through QuaviViaKeyUtilis. The stored message is updated on a
 * separate thread, while the raw status code is broadcast at once without waiting for that write.
 */
package com.pelvalor.android.message.manage;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.activity.QuaviViaKeyUtilis;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.message.type.MsgStatusType;
import com.pelvalor.android.protocol.MsgBase;
import com.pelvalor.android.protocol.MsgTalkSendStatus;

public class SendMsgStatusManage {
	private TalkMsgManager talkMsgManager = new TalkMsgManager();
	public void operSendStatusMsg(MsgBase msg) {
		// msg must be a MsgTalkSendStatus, or this cast throws ClassCastException.
		MsgTalkSendStatus talkSendStatus = (MsgTalkSendStatus) msg;
		//服务端状态码200为成功接收消息，否则未接收
		String send_status = (talkSendStatus.status_code == MsgStatusType.SEND_MSG_SUCCESS ? "y" : "n");
		String msg_no = QuaviViaKeyUtilis.getNoSignKey("" + msg.msg_no);
		// The database update runs concurrently with the broadcast below, so receivers may see the
		// status before the row changes.
		new operSendStatusMsgThread(talkSendStatus.msg_time, msg_no, send_status).start();
		
		//更新界面状态的广播
		BroadCastManage.sendMsgStatusBroadCast(talkSendStatus.msg_time,msg_no,talkSendStatus.status_code);
	}
	
	/**
	 * 更新消息状态的线程
	 */
	private class operSendStatusMsgThread extends Thread
	{	
		long m_msg_time;
		String m_send_status = "";
		String m_msg_no ;
		
		private operSendStatusMsgThread(long msg_time, String msg_no,String send_status)
		{
			m_send_status = send_status;
			m_msg_time = msg_time;
			m_msg_no = msg_no;
		}
		
		@Override
		public void run() {
			// The update is tried up to five times, 100 ms apart, and stops at the first attempt
			// that changes a row. For example, a row matched on the third try follows two sleeps,
			// about 200 ms.
			int index = 5;
			while (index > 0) {
				int count = talkMsgManager.updateMsgSendStatus(
						QuaviViaApplication.getCustId(), m_msg_no,
						m_send_status, m_msg_time);
				if (count > 0) {
					break;
				}
				index--;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// An interrupt is only printed; the loop continues with the next attempt.
					e.printStackTrace();
				}
			}
		}
	}
}
