/*
 * Stores messages of unhandled types as system messages and keeps a running count per message
 * type. Each call copies the message's content, category and number into a SystemMsgEntity and
 * inserts it on a new thread, with retries. The type's counter is raised only after an insert
 * returns a positive row id.
 */
package com.pelvalor.android.message.manage;

import com.pelvalor.android.database.SystemCountMsgManager;
import com.pelvalor.android.database.SystemMsgManager;
import com.pelvalor.android.entity.SystemCountMsgEntity;
import com.pelvalor.android.entity.SystemMsgEntity;
import com.pelvalor.android.file.Logger;
import com.pelvalor.android.protocol.QyxMsg;

/** 未定义的消息 */
public class UnKnownMsgManage {
	private SystemMsgManager systemMsgManager = new SystemMsgManager();
	private SystemCountMsgManager systemCountMsgManager = new SystemCountMsgManager();
	
	
	/**
	 * 处理未定义的消息类型
	 * 
	 * @param message
	 */
	public void operUnknownMsgContentType(QyxMsg message) {
		SystemMsgEntity systemMsgEntity=new SystemMsgEntity();
		systemMsgEntity.content_json=message.content_json;
		// The message category is stored as the system message type, which is also the key for its
		// counter.
		systemMsgEntity.msg_type=message.category;
		systemMsgEntity.msg_no=message.msg_no;
		new insertSystemMsgThread(systemMsgEntity).start();
	}

	/**
	 * Saves the type's new count together with the number of the message that raised it.
	 */
	private void insertSystemCountInfo(SystemMsgEntity systemMsgEntity) {
		SystemCountMsgEntity countMsgEntity=new SystemCountMsgEntity();
		
		countMsgEntity.msg_no=systemMsgEntity.msg_no;
		countMsgEntity.msg_type=systemMsgEntity.msg_type;
		// The counter for this msg_type becomes the stored count plus one, e.g. 3 becomes 4. Each
		// message stores on a thread of its own: one read and write at a time across them.
		synchronized (SystemCountMsgManager.class) {
			int count = systemCountMsgManager.queryMsgCountByMsgType(countMsgEntity.msg_type);
			countMsgEntity.msg_count=count+1;
			systemCountMsgManager.saveOrUpdateSystemCountMsg(countMsgEntity);
		}
	}
	
	private class insertSystemMsgThread extends Thread{
		
		SystemMsgEntity message;
		private insertSystemMsgThread(SystemMsgEntity msg){
			message=msg;
		}
		@Override
		public void run() {
			// Up to five inserts, 100 ms apart; if every one returns a non-positive id, the
			// message is dropped with no count change.
			int i=5;
			while (i > 0) {
				long _id=systemMsgManager.insertSystemMsg(message);
				if(_id>0){
					// The new row id is kept on the entity before the counter update that follows.
					message.id=_id;
					insertSystemCountInfo(message);
					break;
				}
				i--;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Logger.e("insert system info Exception insertSystemMsgThread"+e.getMessage());
				}
			}
		}
	}

}
