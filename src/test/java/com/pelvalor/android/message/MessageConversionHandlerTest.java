/*
 * Checks the frame codec both ways and the reassembly of a byte stream cut at arbitrary points.
 * The first test encodes a talk message, decodes it and encodes it again. The second feeds
 * MessageHandle pieces that split frames and run them together, and records which listener
 * callbacks fire and in what order.
 */
package com.pelvalor.android.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.pelvalor.android.callback.socket.IReceivedMsgListener;
import com.pelvalor.android.protocol.MsgHeartBeat;
import com.pelvalor.android.protocol.MsgLoginStatus;
import com.pelvalor.android.protocol.MsgTalkSend;
import com.pelvalor.android.protocol.MsgTalkSendStatus;
import com.pelvalor.android.protocol.QyxMsg;
import com.quavatro.yihengim.service.QyxMessageUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageConversionHandlerTest {

	@Test
	public void talkSendKeepsEveryFieldAndCountsContentInUtf8Bytes() throws Exception {
		MsgTalkSend m = new MsgTalkSend();
		m.msg_no = -5L;
		m.chat_type = 2;
		m.login_auth = "abcdefabcdefabcdefabcdef";
		m.chat_id = 77;
		m.from_cust_id = 10000;
		m.content = "{\"content\":\"你好\"}";
		byte[] frame = MessageConversionHandler.parseTalkSendMsgToBytes(m);
		// len counts UTF-8 bytes, not chars: the content is 16 chars but 20 bytes, because 你好
		// takes 6, so len = 79 + 20 = 99.
		assertEquals(79 + m.content.getBytes("UTF-8").length, m.len);
		// A 16-byte header comes before the body: 16 + 99 = 115 bytes.
		assertEquals(16 + m.len, frame.length);
		MsgTalkSend back = (MsgTalkSend) MessageConversionHandler.cutBytesToMsgs(frame).get(0);
		// Encoding set msg_type to 3 even though the test never set it.
		assertEquals(3, back.msg_type);
		// A negative msg_no survives as a signed 64-bit value.
		assertEquals(-5L, back.msg_no);
		assertEquals(m.login_auth, back.login_auth);
		assertEquals(77, back.chat_id);
		assertEquals(m.content, back.content);
		// Re-encoding the decoded message gives the same bytes, so no field is lost or changed.
		assertArrayEquals(frame, MessageConversionHandler.toBytes(back));
	}

	@Test
	public void splitAndCoalescedFramesAreEachHandledOnce() throws Exception {
		MsgLoginStatus ok = new MsgLoginStatus();
		ok.msg_type = 2;
		ok.status_code = 200;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		stream.write(new byte[] { 9, 9 }); // garbage before a frame is skipped
		stream.write(MessageConversionHandler.toBytes(ok));
		stream.write(MessageConversionHandler.toBytes(new MsgHeartBeat()));
		stream.write(MessageConversionHandler.toBytes(ok));
		byte[] all = stream.toByteArray();
		final List<String> heard = new ArrayList<String>();
		// Records only login and heartbeat callbacks, in the order they arrive.
		IReceivedMsgListener listener = new IReceivedMsgListener() {
			public void SendStatusMsg(MsgTalkSendStatus status) {
			}

			public void RecvMsg(QyxMsg message, boolean isSync, boolean isOffline) {
			}

			public void LoginStatusMsg(int status_code) {
				heard.add("login " + status_code);
			}

			public void KickMsg(QyxMsg message) {
			}

			public void HeartBaetMsg() {
				heard.add("heartbeat");
			}
		};
		QyxMessageUtils utils = new QyxMessageUtils();
		MessageHandle handle = new MessageHandle(utils);
		// one byte, then a piece that ends inside the first frame, one that ends inside the second, then the rest
		int[] cuts = { 1, 30, 60, all.length };
		int from = 0;
		for (int cut : cuts) {
			byte[] piece = Arrays.copyOfRange(all, from, cut);
			// The pieces cover [0,1), [1,30), [30,60) and [60,end), so the handler must keep
			// partial bytes between calls.
			handle.cutAcceptMsg(piece.length, piece, listener, utils);
			from = cut;
		}
		// Each of the three frames is handled exactly once and in order; the two leading garbage
		// bytes produce nothing.
		assertEquals(Arrays.asList("login 200", "heartbeat", "login 200"), heard);
	}
}
