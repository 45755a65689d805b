package com.quavatro.yihengim.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.quavivia.android.http.net.HttpText;
import com.pelvalor.android.aidl.IPushService;
import com.pelvalor.android.callback.socket.IGetIpAndPortListener;
import com.pelvalor.android.callback.socket.IGetSocketIpAndPortListener;
import com.pelvalor.android.callback.socket.ILoginSocketListener;
import com.pelvalor.android.callback.socket.IReceiveNewMsgListener;
import com.pelvalor.android.message.ConnectionHandler;
import com.pelvalor.android.message.JsonToQyxMsg;
import com.pelvalor.android.message.MessageHandle;
import com.pelvalor.android.message.PushServiceShareData;
import com.pelvalor.android.message.SendingMsg;
import com.pelvalor.android.message.type.MsgContentType;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.utilities.Utils;
import com.quavatro.yihengim.BroadcastAction;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.activity.group.GroupMangerHandler;
import com.quavatro.yihengim.invokeitems.GetSocketInvokeItem;
import com.quavatro.yihengim.invokeitems.OfflineMsgInvokeItem;
import com.quavatro.yihengim.invokeitems.getunreadmsg.GetJsonUnreadMsg;

import java.util.ArrayList;

import org.json.JSONObject;

public class PushService extends Service {
	private ConnectionHandler mConnectionHandler;
	private boolean is_unread_msg_run = false;
	private boolean is_have_network = false;
	private QyxMessageUtils messageUtils = null;
	private MessageHandle messageHandle;

	private IPushService.Stub mPushServiceImpl = new IPushService.Stub() {
		@Override
		public void regRecvMsgCallback(String cust_id, String token)
				throws RemoteException {
			if (PushServiceShareData.getInstance().getCustId() != null
					&& !PushServiceShareData.getInstance().getCustId()
							.equals(cust_id)) {
				QYXApplication.getInstance_2().closeDbHelper();
			}
			PushServiceShareData.getInstance().setOldCustId(
					PushServiceShareData.getInstance().getCustId());
			PushServiceShareData.getInstance().setCustId(cust_id);
			PushServiceShareData.getInstance().setToken(token);
			QYXApplication.getInstance_2().getDbHelper();
			mConnectionHandler.updateAllMsgSendFail();
		}

		@Override
		public int sendMessage(QyxMsg mQyxMsg) throws RemoteException {
			SendingMsg sendingMsg = new SendingMsg();
			sendingMsg.msg = mQyxMsg;
			mConnectionHandler.addSendingMsgToArraylist(sendingMsg);
			if (messageUtils != null) {
				mConnectionHandler.sendMessages(messageUtils
						.QyxMsgToMsgBase(mQyxMsg));
			}
			return 1;
		}

		@Override
		public boolean delSendingMessage(String msg_no) throws RemoteException {
			return true;
		}

		@Override
		public boolean setLogout(boolean is_logout) throws RemoteException {
			PushServiceShareData.getInstance().setIsLogout(is_logout);
			String cust_id = PushServiceShareData.getInstance().getCustId();
			String old_cust_id = PushServiceShareData.getInstance()
					.getOldCustId();
			if (!is_logout) {
				if (!TextUtils.isEmpty(cust_id) && !cust_id.equals(old_cust_id)) {
					PushServiceShareData.getInstance().setOldCustId(cust_id);
					mConnectionHandler.reConnSocket();
				} else {
					if (!mConnectionHandler.getConnectionStatus()) {
						mConnectionHandler.reConnSocket();
					}
				}
			} else {
				mConnectionHandler.stopAll();
			}
			return false;
		}

	};

	public IBinder onBind(Intent intent) {
		return mPushServiceImpl;
	}

	public void onCreate() {
		PushServiceShareData.getInstance().setIsLogout(true);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(mReceiver, mFilter);
		messageUtils = new QyxMessageUtils();
		messageHandle = new MessageHandle(messageUtils);
		mConnectionHandler = new ConnectionHandler(
				new ILoginSocketListener() {
					@Override
					public void LoginStatus(int status) {
						operLoginStatusMsg(status);
					}
				}, new IGetIpAndPortListener() {
					@Override
					public void getip(IGetSocketIpAndPortListener ipAndPortListener) {
						getSocketIpAndPortThread(ipAndPortListener);
					}
				}, new IReceiveNewMsgListener() {
					@Override
					public void onGetMsg(QyxMsg qyxMsg,boolean is_new_group_msg) {
						if (is_new_group_msg) {
							GroupMangerHandler groupMangerHandler = new GroupMangerHandler();
							groupMangerHandler.getNewGroup(qyxMsg.chat_id+"", null);
						}
					}
				}, messageUtils);
		
		super.onCreate();
	}

	public void onDestroy() {
		PushServiceShareData.getInstance().setIsLogout(true);
		unregisterReceiver(mReceiver);
		mConnectionHandler.stopAll();
		mConnectionHandler = null;
		System.gc();
		sendBroadcast(new Intent(BroadcastAction.RESTART_APP_ACTION));
		super.onDestroy();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	private void operLoginStatusMsg(int status_code) {
		if (status_code == 200) {
			Intent intent = new Intent(BroadcastAction.ACTION_CONN_STAUTS);
			intent.putExtra("status_code", 100);
			sendBroadcast(intent);
			getUnreadMsg();
		} else if (status_code == 401) {
			Intent intent = new Intent(BroadcastAction.ACTION_AUTH_EXPIRES);
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
	}

	private void getSocketIpAndPortThread(
			final IGetSocketIpAndPortListener ipAndPortListener) {
		new Thread(new Runnable() {
			public void run() {
				GetSocketInvokeItem item = new GetSocketInvokeItem();
				HttpText mHttpText = new HttpText(item);
				mHttpText.Start();
				GetSocketInvokeItem.GetSocketResult result = item.getOutput();

				String responseBody = item.GetResponseBody();
				if (!TextUtils.isEmpty(responseBody)) {
					if (result.status == 0 && !TextUtils.isEmpty(result.ip)) {
						if (ipAndPortListener != null) {
							ipAndPortListener.onGetSocketIpAndPort(
									result.ip, result.port);
						}
					} else {
						ipAndPortListener.onGetSocketIpAndPort("", 0);
					}
				} else {
					ipAndPortListener.onGetSocketIpAndPort("", 0);
				}
			}
		}).start();
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				boolean old_is_have_network = is_have_network;
				is_have_network = Utils.isNetworkConnected(QYXApplication.getAppContext());
				if (is_have_network && !old_is_have_network && !PushServiceShareData.getInstance().getIsLogout()) {
					mConnectionHandler.reConnSocket();
				}
			}
		}
	};
	
	private void getUnreadMsg(){
		if (!is_unread_msg_run) {
			is_unread_msg_run = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						GetJsonUnreadMsg item = new GetJsonUnreadMsg();
						HttpText mHttpText = new HttpText(item);
						mHttpText.Start();
						GetJsonUnreadMsg.GetUnReadMsgResult result = item.getOutput();
						
						String responseBody = item.GetResponseBody();
						// An empty response is retried
						if (!TextUtils.isEmpty(responseBody)) {
							int len = 0;
							if (result != null && result.status == 0) {
								ArrayList<JSONObject> arr = result.messageJsons;
								if (arr != null) {
									len = arr.size();
									if (len > 0) {
										//从新组织消息
										StringBuffer unread_msg_ids = new StringBuffer();
										JSONObject msgJson = null;
										QyxMsg msg = null;
										for (int i =0;i<len;i++) {
											msgJson = arr.get(i);
											msg = JsonToQyxMsg.serializeOffLineMsg(msgJson, messageUtils);
											if (i == (len - 1)) {
												unread_msg_ids.append(msg.msg_id);
												messageHandle.operRecvMsg(msg,false,true);
											} else {
												unread_msg_ids.append(msg.msg_id + ",");
												messageHandle.operRecvMsg(msg,false,false);
											}
											if (msg.category == MsgContentType.REQUEST_VIDEO_CHAT) {
												Intent intent = new Intent(BroadcastAction.ACTION_CANCEL_ADD_OFF_LINE_VIDEO_CHAT);
												intent.putExtra("message", msg);
												sendBroadcast(intent);
											}else if (msg.category == MsgContentType.CANCEL_CALL_VIDEO_CHAT) {
												Intent intent = new Intent(BroadcastAction.ACTION_CANCEL_REMOVE_OFF_LINE_VIDEO_CHAT);
												intent.putExtra("msg_no", msg.content);
												sendBroadcast(intent);
											}
											try {
												Thread.sleep(100);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
										//确认未读消息
										OfflineMsgInvokeItem item_ack = new OfflineMsgInvokeItem(unread_msg_ids.toString());
										HttpText text = new HttpText(item_ack);
										text.Start();
									}
								}
							}
							
							if (len == 0) {
								Intent intent = new Intent(BroadcastAction.ACTION_CONN_STAUTS);
								intent.putExtra("status_code", 200);
								sendBroadcast(intent);
								is_unread_msg_run = false;
								return;
							}
						}
					}
				}
			}).start();
		}
	}
}
