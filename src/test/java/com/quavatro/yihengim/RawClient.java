/*
 * A second user talking to the stub socket server over a plain socket, with the app's own codec
 * building and splitting frames. The constructor connects and writes the login frame without
 * waiting for the reply; callers read that reply and later frames one at a time with read. send
 * and sendToGroup build talk frames for a 1:1 chat or a group.
 */
package com.quavatro.yihengim;

import com.pelvalor.android.message.MessageConversionHandler;
import com.pelvalor.android.protocol.MsgBase;
import com.pelvalor.android.protocol.MsgLoginSend;
import com.pelvalor.android.protocol.MsgTalkSend;

import java.io.IOException;
import java.net.Socket;

import stubserver.ServerState;
import stubserver.SocketServer;

/** A second user on a plain socket, speaking through the app's codec. */
public class RawClient {
	private final Socket socket;
	private final ServerState.Account account;

	public RawClient(SocketServer server, ServerState.Account account) throws IOException {
		this.account = account;
		socket = new Socket(server.host(), server.port());
		// a frame that never comes fails the test instead of hanging it
		socket.setSoTimeout(15000);
		MsgLoginSend login = new MsgLoginSend();
		login.from_cust_id = account.custId;
		login.login_auth = account.token;
		// Nothing is read here; the login status arrives as the first frame read.
		socket.getOutputStream().write(MessageConversionHandler.parseLoginMsgToBytes(login));
	}

	public MsgBase read() throws IOException {
		// readFrame returns one whole frame, so the decoded list holds that frame's message.
		return MessageConversionHandler.cutBytesToMsgs(SocketServer.readFrame(socket.getInputStream())).get(0);
	}

	/** Sends a 1:1 chat message with this JSON content; returns its msg_no. */
	public long send(long to, String contentJson) throws IOException {
		MsgTalkSend m = new MsgTalkSend();
		// Type 1 addresses the peer by to_cust_id; the group variant uses chat_id.
		m.chat_type = 1;
		m.from_cust_id = account.custId;
		m.to_cust_id = to;
		m.login_auth = account.token;
		m.content = contentJson;
		socket.getOutputStream().write(MessageConversionHandler.parseTalkSendMsgToBytes(m));
		// msg_no is never set here and is read after the frame is built.
		return m.msg_no;
	}

	/** Sends a group chat message with this JSON content. */
	public void sendToGroup(long chatId, String contentJson) throws IOException {
		MsgTalkSend m = new MsgTalkSend();
		m.chat_type = 2;
		m.from_cust_id = account.custId;
		m.chat_id = chatId;
		m.login_auth = account.token;
		m.content = contentJson;
		socket.getOutputStream().write(MessageConversionHandler.parseTalkSendMsgToBytes(m));
	}

	public void close() throws IOException {
		socket.close();
	}
}
