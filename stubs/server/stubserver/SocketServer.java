/*
 * Replacement for the app's socket message server (which can't be had), on the app's own codec
 * (MessageConversionHandler): log-in with the API's tokens (200/401), kick of an older connection
 * of the same user, heartbeat answers, a status answer for every message sent, delivery to
 * connected recipients and the unread list for everyone else until they acknowledge; the API's
 * notices (group events) go the same way.
 */
package stubserver;

import com.pelvalor.android.activity.QuaviViaKeyUtilis;
import com.pelvalor.android.message.MessageConversionHandler;
import com.pelvalor.android.protocol.MsgBase;
import com.pelvalor.android.protocol.MsgHeartBeat;
import com.pelvalor.android.protocol.MsgKicked;
import com.pelvalor.android.protocol.MsgLoginSend;
import com.pelvalor.android.protocol.MsgLoginStatus;
import com.pelvalor.android.protocol.MsgRecvStatus;
import com.pelvalor.android.protocol.MsgTalkRecv;
import com.pelvalor.android.protocol.MsgTalkSend;
import com.pelvalor.android.protocol.MsgTalkSendStatus;
import com.pelvalor.android.message.type.MsgStatusType;
import com.pelvalor.android.message.type.MsgType;
import com.pelvalor.android.message.type.PacketType;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketServer {
	private final ServerState state;
	private final ServerSocket serverSocket;
	private final Map<Long, Connection> online = new HashMap<>();
	private final Set<Connection> all = new HashSet<>();
	/** When set, the next message sent is not answered: its connection is closed instead (once). */
	public volatile boolean dropOnNextSend = false;

	public SocketServer(ServerState state) throws IOException {
		this.state = state;
		serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
	}

	public String host() {
		return "127.0.0.1";
	}

	public int port() {
		return serverSocket.getLocalPort();
	}

	public void start() {
		Thread t = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Connection c = new Connection(serverSocket.accept());
					synchronized (this) {
						all.add(c);
					}
					Thread reader = new Thread(c::run, "stub-socket-conn");
					reader.setDaemon(true);
					reader.start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "stub-socket-accept");
		t.setDaemon(true);
		t.start();
	}

	public void stop() throws IOException {
		serverSocket.close();
		dropAll();
	}

	/** Closes every connection, as a server restart would. */
	public synchronized void dropAll() {
		for (Connection c : new ArrayList<>(all)) c.close();
	}

	public synchronized boolean isOnline(long custId) {
		return online.containsKey(custId);
	}

	/**
	 * A notice of the server's own (friend notices: content JSON with its type) from one user to
	 * another, as a one-to-one message: handed on when the receiver is online, kept until acknowledged.
	 */
	public void notice(long from, long to, JSONObject content) throws JSONException {
		notice(to, PacketType.PERSONAL, 0, from, content);
	}

	/** Reads one whole frame (start byte to end byte) from a stream; null at its end. */
	public static byte[] readFrame(InputStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		int start = data.read();
		if (start < 0) return null;
		int len = data.readInt();
		if (start != 0x02 || len < 0 || len > MessageConversionHandler.MAX_BODY_LEN) {
			throw new IOException("bad frame");
		}
		byte[] frame = new byte[MessageConversionHandler.HEAD_LEN + len];
		frame[0] = 0x02;
		frame[1] = (byte) (len >> 24);
		frame[2] = (byte) (len >> 16);
		frame[3] = (byte) (len >> 8);
		frame[4] = (byte) len;
		data.readFully(frame, 5, frame.length - 5);
		return frame;
	}

	/**
	 * A server notice (a group or friend event, content JSON as the app reads it) from an actor to
	 * one user: kept for the unread list and sent at once when the user is connected.
	 */
	public void notice(long receiver, int chatType, long chatId, long from, JSONObject content) throws JSONException {
		long msgId = state.newMsgId();
		deliver(receiver, msgId, msgId, chatType, chatId, from, System.currentTimeMillis() / 1000, content.toString());
	}

	private void deliver(long receiver, long msgNo, long msgId, int chatType, long chatId, long from, long now, String content)
			throws JSONException {
		JSONObject offline = new JSONObject().put("msg_id", msgId)
				.put("msg_no", QuaviViaKeyUtilis.getNoSignKey(String.valueOf(msgNo)))
				.put("chat_type", chatType).put("from_cust_id", from)
				.put("to_cust_id", chatType == PacketType.GROUP ? 0 : receiver).put("chat_id", chatId)
				.put("msg_time", now).put("msg_type", "5").put("content", new JSONObject(content));
		state.addUnread(receiver, offline);
		Connection c;
		synchronized (this) {
			c = online.get(receiver);
		}
		if (c != null) {
			MsgTalkRecv recv = new MsgTalkRecv();
			recv.msg_type = MsgType.MSG_RECV;
			recv.msg_no = msgNo;
			recv.msg_id = msgId;
			recv.chat_type = (byte) chatType;
			recv.msg_time = now;
			recv.chat_id = chatId;
			recv.from_cust_id = from;
			recv.to_cust_id = chatType == PacketType.GROUP ? 0 : receiver;
			recv.content = content;
			c.send(recv);
		}
	}

	private class Connection {
		private final Socket socket;
		private final OutputStream out;
		private long custId;

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		void run() {
			try {
				InputStream in = socket.getInputStream();
				byte[] frame;
				while ((frame = readFrame(in)) != null) {
					for (MsgBase m : MessageConversionHandler.cutBytesToMsgs(frame)) handle(m);
				}
			} catch (IOException | JSONException e) {
				// connection gone or garbage: drop it
			}
			close();
		}

		synchronized void send(MsgBase m) {
			try {
				out.write(MessageConversionHandler.toBytes(m));
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			synchronized (SocketServer.this) {
				all.remove(this);
				if (custId != 0 && online.get(custId) == this) online.remove(custId);
			}
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}

		private void handle(MsgBase m) throws JSONException {
			switch (m.msg_type) {
			case MsgType.MSG_LOGIN:
				login((MsgLoginSend) m);
				break;
			case MsgType.MSG_HEART_BAET:
				if (custId != 0) {
					MsgHeartBeat reply = new MsgHeartBeat();
					reply.msg_no = m.msg_no;
					reply.from_cust_id = custId;
					send(reply);
				}
				break;
			case MsgType.MSG_SENDS:
				if (dropOnNextSend) {
					dropOnNextSend = false;
					close();
				} else if (custId != 0) {
					talk((MsgTalkSend) m);
				}
				break;
			case MsgType.MSG_RECV_STATUS:
				if (custId != 0) state.ack(custId, ((MsgRecvStatus) m).msg_id);
				break;
			default:
				break;
			}
		}

		private void login(MsgLoginSend m) {
			MsgLoginStatus status = new MsgLoginStatus();
			status.msg_type = MsgType.MSG_LOGIN_STATUS;
			status.msg_no = m.msg_no;
			status.from_cust_id = m.from_cust_id;
			status.login_type = m.login_type;
			boolean ok = state.custIdOf(String.valueOf(m.from_cust_id), m.login_auth) != 0;
			status.status_code = ok ? 200 : 401;
			Connection older = null;
			if (ok) {
				synchronized (SocketServer.this) {
					older = online.put(m.from_cust_id, this);
				}
				custId = m.from_cust_id;
			}
			if (older != null && older != this) {
				MsgKicked kick = new MsgKicked();
				kick.msg_type = MsgType.MSG_KICKED;
				kick.from_cust_id = m.from_cust_id;
				kick.login_type = m.login_type;
				kick.status_code = MsgStatusType.SIGN_IN_OTHER_DEVICE;
				older.custId = 0;
				older.send(kick);
				older.close();
			}
			send(status);
		}

		private void talk(MsgTalkSend m) throws JSONException {
			long msgId = state.newMsgId();
			long now = System.currentTimeMillis() / 1000;
			List<Long> receivers = new ArrayList<>();
			int code = MsgStatusType.SEND_MSG_SUCCESS;
			if (m.chat_type == PacketType.GROUP) {
				synchronized (state) {
					Set<Long> members = state.groupMembers.get(m.chat_id);
					if (members == null || !members.contains(custId)) code = MsgStatusType.NO_IN_CHAT;
					else for (long member : members) if (member != custId) receivers.add(member);
				}
			} else {
				receivers.add(m.to_cust_id);
			}
			MsgTalkSendStatus status = new MsgTalkSendStatus();
			status.msg_type = MsgType.MSG_SEND_STATUS;
			status.msg_no = m.msg_no;
			status.msg_id = msgId;
			status.chat_type = m.chat_type;
			status.login_type = m.login_type;
			status.chat_id = m.chat_id;
			status.from_cust_id = custId;
			status.to_cust_id = m.to_cust_id;
			status.status_code = code;
			status.msg_time = now;
			// stored (and handed on) before the sender hears that it was (no receivers unless 200)
			for (long receiver : receivers) {
				deliver(receiver, m.msg_no, msgId, m.chat_type, m.chat_id, custId, now, m.content);
			}
			send(status);
		}
	}
}
