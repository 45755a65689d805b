/*
 * Keeps one xSocket connection to a push server alive and exchanges protocol messages over it. A
 * reconnect closes the old socket and waits a second. Then, on the handler thread, it asks the
 * injected listener for an address, opens a NonBlockingConnection and logs in from onConnect. A
 * login status of 200 starts the heartbeat timer and resends queued messages, 401 stops
 * everything, and any other code reconnects. The is_re_conn flag keeps a single address lookup in
 * flight, conn_index lets callbacks from a replaced connection be ignored, and outgoing messages
 * wait in sendingMsgList until the server acknowledges their msg_no.
 */
package com.pelvalor.android.message;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.activity.QuaviViaKeyUtilis;
import com.pelvalor.android.callback.socket.IGetIpAndPortListener;
import com.pelvalor.android.callback.socket.IGetSocketIpAndPortListener;
import com.pelvalor.android.callback.socket.ILoginSocketListener;
import com.pelvalor.android.callback.socket.IReceiveNewMsgListener;
import com.pelvalor.android.callback.socket.IReceivedMsgListener;
import com.pelvalor.android.file.Logger;
import com.pelvalor.android.protocol.MsgBase;
import com.pelvalor.android.protocol.MsgTalkSendStatus;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.utilities.Utils;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.xsocket.MaxReadSizeExceededException;
import org.xsocket.connection.IConnectExceptionHandler;
import org.xsocket.connection.IConnectHandler;
import org.xsocket.connection.IConnectionTimeoutHandler;
import org.xsocket.connection.IDataHandler;
import org.xsocket.connection.IDisconnectHandler;
import org.xsocket.connection.IIdleTimeoutHandler;
import org.xsocket.connection.INonBlockingConnection;
import org.xsocket.connection.NonBlockingConnection;

public class ConnectionHandler {

	private INonBlockingConnection connection;
	private Timer heartBeatTimer;

	private boolean is_have_network = true;
	/**
	 * True while an address lookup is running; getSocketIpAndPort sets it and does nothing when it
	 * is already set, while reConnSocket, a 200 login, a failed open and the lookup's early
	 * returns clear it again.
	 */
	private boolean is_re_conn = true;
	/**
	 * Incremented on each reconnect attempt made while a network is present; each ClientHandler
	 * captures the value current when its socket is opened, so onDisconnect can tell the latest
	 * connection from older ones.
	 */
	private int conn_index = 0;

	private MessageHandle messageHandle = null;
	private IGetIpAndPortListener mIGetIpAndPortListener;
	private IReceiveNewMsgListener mIReceiveNewMsgListener;
	private ILoginSocketListener mILoginSocketListener;
	private MessageUtils messageUtils;
	/**
	 * Messages awaiting acknowledgement; changed under this object's lock by
	 * addSendingMsgToArraylist and signSendingMsgOK, and read by resendMsg.
	 */
	private ArrayList<SendingMsg> sendingMsgList = new ArrayList<SendingMsg>();
	private ClientHandler clientHandler = new ClientHandler(0);

	/**
	 * Heartbeat period in seconds: 30 gives a first tick after 30000 ms and another every 30000 ms
	 * after that.
	 */
	private int heart_time = 30;
	/**
	 * Heartbeats sent minus heartbeat replies received since the timer started; the timer
	 * increments it and HeartBaetMsg decrements it.
	 */
	private final AtomicInteger hearbeat_send_count = new AtomicInteger();
	/**
	 * Server address written by the lookup callback and read by ConnSocket; the callback rejects
	 * an empty ip or a port of 0.
	 */
	private String ip = "";
	private int port = 0;

	// what == 3: open the socket, what == 4: fetch the socket address
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				ConnSocket();
			} else if (msg.what == 4) {
				getSocketIpAndPort();
			}

		}

	};

	/**
	 * The first connection attempt starts at once, through reConnSocket.
	 */
	public ConnectionHandler(ILoginSocketListener mILoginSocketListener,
			IGetIpAndPortListener mIGetIpAndPortListener,
			IReceiveNewMsgListener mINewMsgListener, MessageUtils messageUtils) {
		this.mILoginSocketListener = mILoginSocketListener;
		this.mIGetIpAndPortListener = mIGetIpAndPortListener;
		this.mIReceiveNewMsgListener = mINewMsgListener;
		this.messageUtils = messageUtils;
		messageHandle = new MessageHandle(this.messageUtils);
		reConnSocket();
	}

	public void updateAllMsgSendFail() {
		messageHandle.updateLastSendingMsgFail();
	}

	/**
	 * Does nothing when there is no network. Otherwise it bumps conn_index so callbacks from the
	 * closed socket are ignored, closes and drops the current connection, clears the lookup guard,
	 * and posts message 4 after a one-second sleep on a fresh thread, so each attempt waits at
	 * least a second.
	 */
	public void reConnSocket() {

		this.is_have_network = Utils.isNetworkConnected(QuaviViaApplication
				.getAppContext());
		if (this.is_have_network) {

			conn_index++;

			if (connection != null) {
				try {
					connection.close();
				} catch (IOException e) {
					e.printStackTrace();
					Logger.e("connection IOException connection colse IOException"
							+ e.getMessage());
				}
				connection = null;
			}

			this.is_re_conn = false;

			new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					myHandler.sendEmptyMessage(4);

				}
			}).start();

		}
	}

	/**
	 * Returns 1 for a null message without touching the socket; otherwise it returns the status
	 * from MessageHandle, where 0 counts as a failed write and starts a reconnect. Heartbeats,
	 * logins, receipts and resends all go through here.
	 */
	public int sendMessages(MsgBase msg) {
		int status = 0;
		if (msg == null) {
			status = 1;
		} else {
			status = messageHandle.sendMessage(connection, msg);
			if (status == 0) {
				reConnSocket();
			}
		}
		return status;
	}

	private void stopHeartBeatTimer() {
		if (heartBeatTimer != null) {
			heartBeatTimer.cancel();
			heartBeatTimer.purge();
			heartBeatTimer = null;
		}
	}

	private void startHeartBeatTimer() {

		// Cancelling first keeps a single timer alive, and the count restarts at 0 for the new
		// connection.
		this.stopHeartBeatTimer();
		hearbeat_send_count.set(0);

		heartBeatTimer = new Timer();
		heartBeatTimer.schedule(new TimerTask() {

			@Override
			public void run() {

				// an unanswered heartbeat forces a reconnect
				if (hearbeat_send_count.get() >= 1) {
					hearbeat_send_count.set(0);
					reConnSocket();
				} else {
					// Example: tick 1 sees 0, sends a type 6 message and counts 1. If the reply
					// arrives, the count is back to 0 for tick 2; otherwise tick 2 sees 1 and
					// reconnects.
					QyxMsg mQyxMsg = new QyxMsg();
					mQyxMsg.msg_type = "6";
					sendMessages(messageUtils.QyxMsgToMsgBase(mQyxMsg));
					hearbeat_send_count.incrementAndGet();
				}

			}
		}, heart_time * 1000, heart_time * 1000);

	}

	/**
	 * Sends a type 8 receipt carrying the received msg_no and msg_id plus the own customer id,
	 * which Long.parseLong requires to be a decimal number; RecvMsg calls it only for online
	 * messages.
	 */
	private void sendRecvStatusMsg(String msg_no, String msg_id) {
		QyxMsg mQyxMsg = new QyxMsg();
		mQyxMsg.msg_no = msg_no;
		mQyxMsg.msg_id = msg_id;
		mQyxMsg.from_cust_id = Long.parseLong(PushServiceShareData.getInstance().getCustId());
		mQyxMsg.msg_type = "8";
		sendMessages(messageUtils.QyxMsgToMsgBase(mQyxMsg));
	}

	/**
	 * Opens a socket only when none is open, giving the new ClientHandler the current conn_index.
	 * A failure to open clears the guard and starts another reconnect.
	 */
	private void ConnSocket() {

		if (connection == null || !connection.isOpen()) {
			try {
				this.clientHandler = new ClientHandler(conn_index);
				connection = new NonBlockingConnection(ip, port, clientHandler);

				connection.setAutoflush(true);
			} catch (Exception e) {
				this.is_re_conn = false;
				Logger.e("connection" + e.getMessage());
				reConnSocket();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the type 1 login as soon as the socket connects; the server's answer comes back
	 * through LoginStatusMsg in onData.
	 */
	private void loginSocket() {
		QyxMsg mQyxMsg = new QyxMsg();
		mQyxMsg.msg_type = "1";
		int rs = sendMessages(messageUtils.QyxMsgToMsgBase(mQyxMsg));
		if (rs == 0) {
			Logger.e("login login fail");
			reConnSocket();
		}
	}

	/**
	 * The listener hears every status first. On 401 only stopAll runs, so unlike a kick the logout
	 * flag is left as it was.
	 */
	private void operLoginStatusMsg(int status_code) {

		Logger.e("operLoginStatusMsg:" + status_code);
		if (mILoginSocketListener != null)
			mILoginSocketListener.LoginStatus(status_code);

		if (status_code == 200) {
			is_re_conn = false;
			this.startHeartBeatTimer();
			resendMsg();
		} else if (status_code == 401) {
			stopAll();
		} else {
			reConnSocket();
		}
	}

	private void resendMsg() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				// Runs on its own thread while the list may shrink, hence the size recheck on each
				// index, made under the list's lock. Only entries not yet acknowledged are sent,
				// 10 ms apart.
				int len = sendingMsgList.size();
				for (int i = 0; i < len; i++) {

					SendingMsg sending;
					synchronized (ConnectionHandler.this) {
						sending = i < sendingMsgList.size() ? sendingMsgList.get(i) : null;
					}
					if (sending != null
							&& sending.msg != null
							&& !sending.is_sended) {

						sendMessages(messageUtils
								.QyxMsgToMsgBase(sending.msg));

						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				}

			}
		}).start();

	}

	/**
	 * Marks the session logged out before stopping, so later lookups end at the logout check in
	 * getSocketIpAndPort and no reconnect follows; the message itself is not read.
	 */
	private void operKickMsg(final QyxMsg message) {
		try {

			PushServiceShareData.getInstance().setIsLogout(true);

			stopAll();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Maps the acknowledged number through getNoSignKey before comparing, marks only the first
	 * matching entry, and leaves its removal to the next addSendingMsgToArraylist.
	 */
	public synchronized void signSendingMsgOK(String msg_no) {
		String noSignKey = QuaviViaKeyUtilis.getNoSignKey(msg_no);
		int len = sendingMsgList.size();
		for (int i = 0; i < len; i++) {
			if (sendingMsgList.get(i) != null
					&& sendingMsgList.get(i).msg != null
					&& sendingMsgList.get(i).msg.msg_no
							.equals(noSignKey + "")) {
				Log.e("signSendingMsgOK:", noSignKey + "");
				sendingMsgList.get(i).is_sended = true;
				break;
			}
		}
	}

	/**
	 * Stops the heartbeat, closes an open socket and drops the handler. The guard is cleared, so a
	 * later reConnSocket can start over unless the logout flag is set.
	 */
	public void stopAll() {

		Logger.e("stopAll");

		stopHeartBeatTimer();

		if (connection != null && connection.isOpen()) {

			try {

				Logger.e("stop connection" + connection.getId());
				connection.close();

			} catch (IOException e) {
				e.printStackTrace();
				Logger.e("stop connection IOException" + e.getMessage());

			}
			connection = null;

		}
		clientHandler = null;
		is_re_conn = false;
		System.gc();
	}

	/**
	 * Reached from message 4. It returns without a lookup when one is already running, after
	 * logout, when a socket is already open, or when the customer id or token is empty; the last
	 * three returns clear the guard again. The heartbeat is stopped before a new address is
	 * requested.
	 */
	private void getSocketIpAndPort() {

		if (!is_re_conn) {
			is_re_conn = true;

			if (PushServiceShareData.getInstance().getIsLogout()) {
				Logger.e("getSocketIpAndPort logout");
				is_re_conn = false;
				return;
			}

			if (connection != null && connection.isOpen()) {
				is_re_conn = false;
				return;
			}

			stopHeartBeatTimer();

			if (TextUtils.isEmpty(PushServiceShareData.getInstance()
					.getCustId())
					|| TextUtils.isEmpty(PushServiceShareData.getInstance()
							.getToken())) {
				is_re_conn = false;
				Logger.e("is_re_conn cust_id is null");
				return;
			}
			getNewIpAndPort();
		}
	}

	/**
	 * The address comes from the listener given to the constructor; this method only handles its
	 * answer.
	 */
	private void getNewIpAndPort() {

		mIGetIpAndPortListener
				.getip(new IGetSocketIpAndPortListener() {

					@Override
					public void onGetSocketIpAndPort(String socketIp,
							int socketPort) {

						Logger.e("restart get ip and port：" + socketIp + "/"
								+ socketPort);
						// A valid address is stored before posting 3, because ConnSocket() reads
						// ip and port. Without one, the lookup is asked again through reConnSocket(),
						// which clears the guard.
						if (TextUtils.isEmpty(socketIp) || socketPort == 0) {
							reConnSocket();
						} else {
							ip = socketIp;
							port = socketPort;
							myHandler.sendEmptyMessage(3);
						}
					}

				});
	}

	/**
	 * Drops a message whose msg_no matches one already queued, ignoring case. Otherwise
	 * acknowledged entries are removed from the back, so indices still to visit stay valid, and
	 * the new one is appended: a queue [A acked, B] plus C becomes [B, C].
	 */
	public synchronized void addSendingMsgToArraylist(SendingMsg sendingMsg) {
		int len = sendingMsgList.size();
		for (int i = len - 1; i >= 0; i--) {
			if (sendingMsgList.get(i).msg.msg_no
					.equalsIgnoreCase(sendingMsg.msg.msg_no)) {
				return;
			}
		}

		for (int i = len - 1; i >= 0; i--) {
			if (sendingMsgList.get(i).is_sended)
				sendingMsgList.remove(i);
		}

		sendingMsgList.add(sendingMsg);
	}

	public boolean getConnectionStatus() {

		if (connection != null && connection.isOpen()) {
			return true;
		}

		return false;

	}

	/**
	 * One instance per opened socket, holding the conn_index from its creation; xSocket invokes
	 * these callbacks.
	 */
	private class ClientHandler implements IDataHandler, IConnectHandler,
			IDisconnectHandler, IConnectExceptionHandler,
			IConnectionTimeoutHandler, IIdleTimeoutHandler {

		private int index = 0;

		public ClientHandler(int index) {
			this.index = index;
		}

		@Override
		public boolean onConnect(INonBlockingConnection nbc) throws IOException,
				BufferUnderflowException, MaxReadSizeExceededException {
			// xSocket calls this on its own thread, possibly before ConnSocket() has stored the
			// connection that the login is written to
			connection = nbc;
			loginSocket();
			return true;
		}

		@Override
		public boolean onDisconnect(INonBlockingConnection nbc) {
			Logger.e("onDisconnect index：" + nbc);
			// Reconnects only for the newest connection and only when no lookup is running, so
			// closing an old socket inside reConnSocket does not start a second attempt.
			if (index == conn_index && is_re_conn == false) {
				reConnSocket();
			}
			return true;
		}

		@Override
		public boolean onData(INonBlockingConnection nbc) {

			int available_len = -1;

			byte[] available_bytes = null;

			try {

				// available() reports -1 once the stream has ended, which is treated as nothing to
				// read.
				available_len = nbc.available();

				if (available_len == -1) {
					return true;
				}

				available_bytes = nbc.readBytesByLength(available_len);

			} catch (IOException e) {
				e.printStackTrace();
				Logger.e("ondata IOException:" + e.getMessage());
			}

			// The length and bytes go to cutAcceptMsg, whose results arrive as the listener calls
			// below.
			messageHandle.cutAcceptMsg(available_len, available_bytes,
					new IReceivedMsgListener() {

						@Override
						public void SendStatusMsg(
								MsgTalkSendStatus talkSendStatus) {
							// An acknowledgement from the server marks the queued message as sent.
							signSendingMsgOK(talkSendStatus.msg_no + "");
						}

						@Override
						public void RecvMsg(QyxMsg message,
								boolean is_online_msg, boolean is_new_group_msg) {
							mIReceiveNewMsgListener.onGetMsg(message,
									is_new_group_msg);
							if (is_online_msg) {
								sendRecvStatusMsg(message.msg_no,
										message.msg_id);
							}
						}

						@Override
						public void LoginStatusMsg(int status_code) {
							operLoginStatusMsg(status_code);
						}

						@Override
						public void KickMsg(QyxMsg message) {
							operKickMsg(message);
						}

						@Override
						public void HeartBaetMsg() {
							// A heartbeat reply undoes one increment from the timer, bringing the
							// count back to 0.
							hearbeat_send_count.decrementAndGet();
						}
					}, messageUtils);
			return true;
		}

		/**
		 * A connect failure, an idle timeout and a connection timeout each start a reconnect and
		 * return false.
		 */
		@Override
		public boolean onConnectException(INonBlockingConnection nbc,
				IOException exception) throws IOException {
			try {
				Logger.e("onConnectException:" + exception.getMessage());
				reConnSocket();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean onIdleTimeout(INonBlockingConnection nbc) {
			try {
				reConnSocket();
				Logger.e("onIdleTimeout:");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean onConnectionTimeout(INonBlockingConnection nbc) {
			try {
				Logger.e("onConnectionTimeout:");
				reConnSocket();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}

}
