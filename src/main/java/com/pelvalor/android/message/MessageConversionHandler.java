/*
 * Encodes message objects into wire frames and decodes one complete frame back. toBytes writes the
 * body into a scratch buffer, measures it, then wraps it with the header and end byte.
 * cutBytesToMsgs checks the header length against the array before reading the body. Each message
 * type's field order must be the same in both switches, or the two sides stop agreeing. Both
 * directions set len, and content_len for text, on the objects they handle.
 */
package com.pelvalor.android.message;

import com.pelvalor.android.message.type.MsgType;
import com.pelvalor.android.protocol.MsgBase;
import com.pelvalor.android.protocol.MsgHeartBeat;
import com.pelvalor.android.protocol.MsgKicked;
import com.pelvalor.android.protocol.MsgLoginSend;
import com.pelvalor.android.protocol.MsgLoginStatus;
import com.pelvalor.android.protocol.MsgRecvStatus;
import com.pelvalor.android.protocol.MsgTalkRecv;
import com.pelvalor.android.protocol.MsgTalkSend;
import com.pelvalor.android.protocol.MsgTalkSendStatus;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Byte codec of the socket protocol. A frame is start 0x02, body length N (int32), msg_no (int64),
 * msg_type (int16), the body, end 0x03; all integers big-endian. Every body starts with msg_id
 * (int64) and check_code (int32), then the fields of the message class in declaration order;
 * login_auth takes 25 bytes, right-padded with 0.
 */
public class MessageConversionHandler {
	/**
	 * Framing bytes outside the body: start 1 + length 4 + msg_no 8 + type 2 + end 1 = 16. A
	 * 46-byte body gives a 62-byte frame.
	 */
	public static final int HEAD_LEN = 16;
	/**
	 * A body that would pass this size overflows the scratch buffer, and toBytes returns null.
	 */
	public static final int MAX_BODY_LEN = 20464;
	private static final int AUTH_LEN = 25;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static byte[] parseLoginMsgToBytes(MsgLoginSend msg) {
		return toBytes(msg);
	}

	public static byte[] parseHeatBeatMsgToBytes(MsgHeartBeat msg) {
		return toBytes(msg);
	}

	public static byte[] parseRecvStatusMsgToBytes(MsgRecvStatus msg) {
		return toBytes(msg);
	}

	public static byte[] parseTalkSendMsgToBytes(MsgTalkSend msg) {
		return toBytes(msg);
	}

	/** One whole frame of any message type; fills len (and content_len); null on failure. */
	public static byte[] toBytes(MsgBase m) {
		try {
			// ByteBuffer is big-endian by default, which gives the byte order the protocol uses.
			ByteBuffer b = ByteBuffer.allocate(MAX_BODY_LEN);
			b.putLong(m.msg_id).putInt(m.check_code);
			switch (m.msg_type) {
			case MsgType.MSG_LOGIN:
				MsgLoginSend l = (MsgLoginSend) m;
				b.putLong(l.from_cust_id);
				putAuth(b, l.login_auth);
				b.put(l.login_type);
				break;
			case MsgType.MSG_HEART_BAET:
				MsgHeartBeat h = (MsgHeartBeat) m;
				b.putLong(h.from_cust_id);
				putAuth(b, h.login_auth);
				b.put(h.login_type);
				break;
			case MsgType.MSG_SENDS:
				MsgTalkSend t = (MsgTalkSend) m;
				// content_len counts UTF-8 bytes, not characters: a character outside ASCII takes
				// two to four bytes.
				byte[] content = t.content.getBytes(UTF8);
				t.content_len = content.length;
				b.put(t.chat_type).put(t.login_type);
				putAuth(b, t.login_auth);
				b.putInt(t.msg_expire_time).putLong(t.msg_time).putLong(t.chat_id).putLong(t.from_cust_id)
						.putLong(t.to_cust_id).putInt(t.content_len).put(content);
				break;
			case MsgType.MSG_RECV_STATUS:
				MsgRecvStatus r = (MsgRecvStatus) m;
				b.putLong(r.from_cust_id).put(r.login_type);
				break;
			case MsgType.MSG_LOGIN_STATUS:
				MsgLoginStatus ls = (MsgLoginStatus) m;
				b.putLong(ls.from_cust_id).put(ls.login_type).putInt(ls.status_code);
				break;
			case MsgType.MSG_KICKED:
				MsgKicked k = (MsgKicked) m;
				b.putLong(k.from_cust_id).put(k.login_type).putInt(k.status_code);
				break;
			case MsgType.MSG_SEND_STATUS:
				MsgTalkSendStatus s = (MsgTalkSendStatus) m;
				b.put(s.chat_type).put(s.login_type).putLong(s.chat_id).putLong(s.from_cust_id).putLong(s.to_cust_id)
						.putInt(s.status_code).putLong(s.msg_time);
				break;
			case MsgType.MSG_RECV:
				MsgTalkRecv v = (MsgTalkRecv) m;
				byte[] text = v.content.getBytes(UTF8);
				v.content_len = text.length;
				b.put(v.chat_type).putLong(v.msg_time).putLong(v.chat_id).putLong(v.from_cust_id).putLong(v.to_cust_id)
						.putInt(v.content_len).put(text);
				break;
			default:
				return null;
			}
			// The position is the number of body bytes written. For login: 8 + 4 + 8 + 25 + 1 =
			// 46.
			m.len = b.position();
			ByteBuffer frame = ByteBuffer.allocate(HEAD_LEN + m.len);
			// The start and end bytes come from the message object; the header order here must
			// match the reads in cutBytesToMsgs.
			frame.put(m.start).putInt(m.len).putLong(m.msg_no).putShort(m.msg_type).put(b.array(), 0, m.len).put(m.end);
			return frame.array();
		} catch (BufferOverflowException e) {
			return null;
		} catch (ClassCastException e) {
			return null;
		}
	}

	/**
	 * Decodes one whole frame (start to end byte) into its message, with msg_type, len and msg_no
	 * taken from the header. Unknown types give an empty list.
	 */
	public static ArrayList<MsgBase> cutBytesToMsgs(byte[] frame) throws IOException {
		ArrayList<MsgBase> list = new ArrayList<MsgBase>();
		try {
			ByteBuffer b = ByteBuffer.wrap(frame);
			// The start byte is skipped without being checked.
			b.get();
			int len = b.getInt();
			long msg_no = b.getLong();
			short type = b.getShort();
			// The array must hold exactly one frame, so the caller cuts frames out of the stream
			// first.
			if (len < 0 || frame.length != HEAD_LEN + len) {
				throw new IOException("bad frame length " + len);
			}
			long msg_id = b.getLong();
			int check_code = b.getInt();
			MsgBase m;
			switch (type) {
			case MsgType.MSG_LOGIN:
				MsgLoginSend l = new MsgLoginSend();
				l.from_cust_id = b.getLong();
				l.login_auth = getAuth(b);
				l.login_type = b.get();
				m = l;
				break;
			case MsgType.MSG_HEART_BAET:
				MsgHeartBeat h = new MsgHeartBeat();
				// the reply may be shorter: only its type counts
				if (b.remaining() >= 8 + AUTH_LEN + 2) {
					h.from_cust_id = b.getLong();
					h.login_auth = getAuth(b);
					h.login_type = b.get();
				}
				m = h;
				break;
			case MsgType.MSG_SENDS:
				MsgTalkSend t = new MsgTalkSend();
				t.chat_type = b.get();
				t.login_type = b.get();
				t.login_auth = getAuth(b);
				t.msg_expire_time = b.getInt();
				t.msg_time = b.getLong();
				t.chat_id = b.getLong();
				t.from_cust_id = b.getLong();
				t.to_cust_id = b.getLong();
				t.content_len = b.getInt();
				// The length comes from the wire. A negative one raises NegativeArraySizeException
				// and one longer than the data raises BufferUnderflowException; both become
				// IOException below.
				t.content = getText(b, t.content_len);
				m = t;
				break;
			case MsgType.MSG_RECV_STATUS:
				MsgRecvStatus r = new MsgRecvStatus();
				r.from_cust_id = b.getLong();
				r.login_type = b.get();
				m = r;
				break;
			case MsgType.MSG_LOGIN_STATUS:
				MsgLoginStatus ls = new MsgLoginStatus();
				ls.from_cust_id = b.getLong();
				ls.login_type = b.get();
				ls.status_code = b.getInt();
				m = ls;
				break;
			case MsgType.MSG_KICKED:
				MsgKicked k = new MsgKicked();
				k.from_cust_id = b.getLong();
				k.login_type = b.get();
				k.status_code = b.getInt();
				m = k;
				break;
			case MsgType.MSG_SEND_STATUS:
				MsgTalkSendStatus s = new MsgTalkSendStatus();
				s.chat_type = b.get();
				s.login_type = b.get();
				s.chat_id = b.getLong();
				s.from_cust_id = b.getLong();
				s.to_cust_id = b.getLong();
				s.status_code = b.getInt();
				s.msg_time = b.getLong();
				m = s;
				break;
			case MsgType.MSG_RECV:
				MsgTalkRecv v = new MsgTalkRecv();
				v.chat_type = b.get();
				v.msg_time = b.getLong();
				v.chat_id = b.getLong();
				v.from_cust_id = b.getLong();
				v.to_cust_id = b.getLong();
				v.content_len = b.getInt();
				v.content = getText(b, v.content_len);
				m = v;
				break;
			default:
				// An unknown type is not an error: the caller gets an empty list.
				return list;
			}
			// Header and common-body values go onto the decoded object, so callers see the same
			// fields an encoded message has.
			m.msg_type = type;
			m.len = len;
			m.msg_no = msg_no;
			m.msg_id = msg_id;
			m.check_code = check_code;
			list.add(m);
			return list;
		} catch (BufferUnderflowException | NegativeArraySizeException e) {
			throw new IOException("short frame", e);
		}
	}

	private static void putAuth(ByteBuffer b, String auth) {
		// null becomes all zero bytes. Longer values are cut to 25 bytes, shorter ones are
		// right-padded with zeros because new arrays are zero-filled. Characters outside ASCII
		// encode as '?'.
		byte[] a = (auth == null ? "" : auth).getBytes(Charset.forName("US-ASCII"));
		byte[] field = new byte[AUTH_LEN];
		System.arraycopy(a, 0, field, 0, Math.min(a.length, AUTH_LEN));
		b.put(field);
	}

	private static String getAuth(ByteBuffer b) {
		byte[] field = new byte[AUTH_LEN];
		b.get(field);
		int n = 0;
		while (n < AUTH_LEN && field[n] != 0) n++;
		return new String(field, 0, n, Charset.forName("US-ASCII"));
	}

	private static String getText(ByteBuffer b, int len) {
		byte[] text = new byte[len];
		b.get(text);
		return new String(text, UTF8);
	}
}
