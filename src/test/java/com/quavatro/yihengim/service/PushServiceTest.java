package com.quavatro.yihengim.service;

import static com.quavatro.yihengim.TestSupport.column;
import static com.quavatro.yihengim.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.aidl.IPushService;
import com.pelvalor.android.message.PushServiceShareData;
import com.pelvalor.android.protocol.MsgBase;
import com.pelvalor.android.protocol.MsgTalkSendStatus;
import com.pelvalor.android.protocol.QyxMsg;
import com.quavatro.yihengim.BroadcastAction;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.RawClient;
import com.quavatro.yihengim.ScreenRig;
import com.quavatro.yihengim.TestSupport;
import com.quavatro.yihengim.activity.PushServiceConn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xsocket.connection.IHandler;
import org.xsocket.connection.NonBlockingConnection;

import stubserver.ApiServer;
import stubserver.CustHandler;
import stubserver.ServerState;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	private StubServers servers;
	private PushService service;
	private IPushService binder;
	private ServerState.Account me;
	private ServerState.Account peer;
	private final List<Intent> broadcasts = new ArrayList<Intent>();

	@Before
	public void setUp() throws Exception {
		servers = StubServers.start();
		TestSupport.login(ServerState.DEMO_MOBILE, ServerState.DEMO_PASSWORD);
		me = servers.state.accountsByMobile.get(ServerState.DEMO_MOBILE);
		peer = servers.state.addAccount("13900000002", "secret2", "peer");
		servers.state.issueToken(peer);
		Application app = RuntimeEnvironment.getApplication();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastAction.ACTION_PUSH_MSG_RECIVE);
		filter.addAction(BroadcastAction.ACTION_AUTH_EXPIRES);
		filter.addAction(BroadcastAction.ACTION_CONN_STAUTS);
		filter.addAction(BroadcastAction.ACTION_MSG_SEND_STAUTS);
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
		service = ScreenRig.bindPushService(app);
		binder = IPushService.Stub.asInterface(service.onBind(new Intent(app, PushService.class)));
	}

	@After
	public void tearDown() throws Exception {
		ScreenRig.stopPushService(service, servers);
	}

	/** Starts the push connection the way the log-in screen does. */
	private void connect() throws Exception {
		PushServiceConn.getInstance(RuntimeEnvironment.getApplication()).startConn();
		waitFor(() -> servers.socket.isOnline(me.custId));
	}

	private Intent broadcast(String action, String extra, Object value) throws Exception {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			for (Intent i : new ArrayList<Intent>(broadcasts)) {
				if (!i.getAction().equals(action)) continue;
				Object v = extra.equals("msg_type") ? ((QyxMsg) i.getParcelableExtra("message")).msg_type : i.getExtras().get(extra);
				if (String.valueOf(value).equals(String.valueOf(v))) found[0] = i;
			}
			return found[0] != null;
		});
		return found[0];
	}


	private QyxMsg chatMessage(String text) {
		QyxMsg msg = new QyxMsg(String.valueOf(me.custId), String.valueOf(peer.custId), "0");
		msg.msg_type = "3";
		msg.chat_type = 1;
		msg.category = 1;
		msg.content = text;
		msg.from_cust_id = me.custId;
		msg.to_cust_id = peer.custId;
		msg.from_cust_name = me.nickname;
		return msg;
	}

	@Test
	public void logsInWithTheStoredUserAndFetchesItsOfflineMessages() throws Exception {
		RawClient other = new RawClient(servers.socket, peer);
		assertEquals(200, ((com.pelvalor.android.protocol.MsgLoginStatus) other.read()).status_code);
		other.send(me.custId, "{\"type\":1,\"content\":\"while you were away\",\"from_cust_name\":\"peer\",\"from_cust_id\":" + peer.custId + "}");
		waitFor(() -> servers.state.unreadOf(me.custId).size() == 1);
		connect();
		broadcast(BroadcastAction.ACTION_CONN_STAUTS, "status_code", 200);
		waitFor(() -> servers.state.unreadOf(me.custId).isEmpty());
		// the app acknowledges as soon as it has handed the message to its storing thread
		waitFor(() -> "while you were away".equals(column("SELECT content FROM MSG WHERE from_cust_id=?", String.valueOf(peer.custId))));
		other.close();
	}

	/** Keeps the main thread busy once xSocket has connected, so onConnect runs before the connection is stored. */
	@Implements(NonBlockingConnection.class)
	public static class ShadowSlowConnectReturn {
		@Implementation
		protected void __constructor__(String host, int port, IHandler handler) throws InterruptedException {
			Thread.sleep(500);
		}
	}

	@Test
	@Config(shadows = ShadowSlowConnectReturn.class)
	public void logsInWhenTheSocketReportsItsConnectBeforeTheConnectReturns() throws Exception {
		connect();
	}

	@Test
	public void sentMessageIsAnsweredAndStoredAsSent() throws Exception {
		connect();
		QyxMsg msg = chatMessage("你好 hello");
		QYXApplication.getInstance_2().sendMessage(msg);
		broadcast(BroadcastAction.ACTION_MSG_SEND_STAUTS, "status_code", 200);
		waitFor(() -> "y".equals(column("SELECT send_status FROM MSG WHERE msg_no=?", msg.msg_no)));
		assertEquals(msg.msg_no, servers.state.unreadOf(peer.custId).get(0).getString("msg_no"));
	}

	@Test
	public void messageFromAnotherUserIsStoredCountedAndBroadcast() throws Exception {
		connect();
		RawClient other = new RawClient(servers.socket, peer);
		other.read();
		other.send(me.custId, "{\"type\":1,\"content\":\"hi there\",\"from_cust_name\":\"peer\",\"from_cust_id\":" + peer.custId + "}");
		MsgBase status = other.read();
		assertEquals(200, ((MsgTalkSendStatus) status).status_code);
		Intent intent = broadcast(BroadcastAction.ACTION_PUSH_MSG_RECIVE, "msg_type", "5");
		assertEquals("hi there", ((QyxMsg) intent.getParcelableExtra("message")).content);
		waitFor(() -> "1".equals(column("SELECT msg_count FROM TOP_MSG WHERE chat_id=?", String.valueOf(peer.custId))));
		assertEquals(peer.nickname, column("SELECT chat_name FROM TOP_MSG WHERE chat_id=?", String.valueOf(peer.custId)));
		// the app acknowledged it, so it is no longer unread on the server
		waitFor(() -> servers.state.unreadOf(me.custId).isEmpty());
		other.close();
	}

	@Test
	public void commandMessageIsStoredInTheSystemTables() throws Exception {
		connect();
		RawClient other = new RawClient(servers.socket, peer);
		other.read();
		other.send(me.custId, "{\"type\":10001,\"content\":\"cmd\",\"from_cust_id\":" + peer.custId + "}");
		waitFor(() -> "10001".equals(column("SELECT msg_type FROM SYSTEM_INFO")));
		waitFor(() -> "1".equals(column("SELECT msg_count FROM SYSTEM_COUNT_INFO WHERE msg_type=10001")));
		other.close();
	}

	@Test
	public void twoCommandMessagesFromTheUnreadListAreCountedInARowEach() throws Exception {
		RawClient other = new RawClient(servers.socket, peer);
		other.read();
		other.send(me.custId, "{\"type\":10001,\"content\":\"cmd\",\"from_cust_id\":" + peer.custId + "}");
		Thread.sleep(2); // a number of its own
		other.send(me.custId, "{\"type\":10001,\"content\":\"cmd2\",\"from_cust_id\":" + peer.custId + "}");
		waitFor(() -> servers.state.unreadOf(me.custId).size() == 2);
		connect(); // each is stored on a thread of its own
		waitFor(() -> "2".equals(column("SELECT max(msg_count) FROM SYSTEM_COUNT_INFO WHERE msg_type=10001")));
		assertEquals("2", column("SELECT count(*) FROM SYSTEM_COUNT_INFO"));
		other.close();
	}

	@Test
	public void aFailedAddressLookupIsAskedAgain() throws Exception {
		servers.api.register("Cust/Init/init", r -> {
			new CustHandler(servers.api, servers.socket); // the next lookup answers
			return ApiServer.fail(1, "busy");
		});
		connect();
	}

	@Test
	public void badTokenGets401AndTheAuthExpiredBroadcast() throws Exception {
		binder.regRecvMsgCallback(String.valueOf(me.custId), "not-the-token");
		binder.setLogout(false);
		waitFor(() -> {
			for (Intent i : new ArrayList<Intent>(broadcasts)) {
				if (i.getAction().equals(BroadcastAction.ACTION_AUTH_EXPIRES)) return true;
			}
			return false;
		});
		assertTrue(!servers.socket.isOnline(me.custId));
	}

	@Test
	public void secondLogInOfTheSameUserKicksTheFirst() throws Exception {
		connect();
		RawClient again = new RawClient(servers.socket, me);
		again.read();
		broadcast(BroadcastAction.ACTION_PUSH_MSG_RECIVE, "msg_type", "7");
		waitFor(() -> PushServiceShareData.getInstance().getIsLogout());
		again.close();
	}

	@Test
	public void droppedConnectionReconnectsAndResendsWhatWasNotAnswered() throws Exception {
		connect();
		servers.socket.dropOnNextSend = true;
		QyxMsg msg = chatMessage("again");
		QYXApplication.getInstance_2().sendMessage(msg);
		waitFor(() -> "y".equals(column("SELECT send_status FROM MSG WHERE msg_no=?", msg.msg_no)));
		assertEquals(1, servers.state.unreadOf(peer.custId).size());
	}
}
