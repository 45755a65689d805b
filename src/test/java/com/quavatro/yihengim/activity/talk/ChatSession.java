/*
 * Sets up a live chat for the talk tests. The constructor starts the stub servers, adds a peer
 * account, logs the demo user in, binds the push service and waits until the server sees the user
 * online. It then connects the peer over a raw socket and collects every chat message the peer
 * receives on a background thread. Tests open chat screens through openChat, seed data with
 * stored, group and the static helpers, read the list through adapter, messages and lastRow, and
 * wait on peerGets or waitSent. close must run after each test.
 */
package com.quavatro.yihengim.activity.talk;

import static com.quavatro.yihengim.TestSupport.column;
import static com.quavatro.yihengim.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.protocol.MsgBase;
import com.pelvalor.android.protocol.MsgTalkRecv;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxMsgView;
import com.pelvalor.android.utilities.Utils;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.RawClient;
import com.quavatro.yihengim.ScreenRig;
import com.quavatro.yihengim.Screens;
import com.quavatro.yihengim.TestSupport;
import com.quavatro.yihengim.activity.PushServiceConn;
import com.quavatro.yihengim.adapter.MessageAdapter;
import com.quavatro.yihengim.service.PushService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowContentResolver;

import stubserver.ServerState;
import stubserver.StubServers;

/** The demo user logged in with the push connection up, a peer on a plain socket, and chat screens opened as their callers open them. */
public class ChatSession extends Screens {
	public final StubServers servers;
	public final ServerState.Account me;
	public final ServerState.Account peer;
	public final RawClient peerClient;
	/**
	 * The reader thread fills this list and peerGets drains it on the test thread, so it is
	 * synchronized.
	 */
	private final List<JSONObject> peerInbox = Collections.synchronizedList(new ArrayList<JSONObject>());
	private final PushService service;

	public ChatSession() throws Exception {
		servers = StubServers.start();
		me = servers.state.accountsByMobile.get(ServerState.DEMO_MOBILE);
		peer = servers.state.addAccount("13900000002", "secret2", "peer");
		// The peer gets a token before the RawClient below is built from its account.
		servers.state.issueToken(peer);
		TestSupport.login(ServerState.DEMO_MOBILE, ServerState.DEMO_PASSWORD);
		service = ScreenRig.bindPushService(app);
		PushServiceConn.getInstance(app).startConn();
		// The peer client connects only after the server reports the user online, so nothing the
		// peer sends goes out before the user's connection is up.
		waitFor(() -> servers.socket.isOnline(me.custId));
		peerClient = new RawClient(servers.socket, peer);
		// The first frame the peer reads is taken here, before the reader thread starts, so it
		// never reaches peerInbox.
		peerClient.read();
		// The loop keeps only talk messages and parses their content as JSON; any other frame is
		// dropped. A failed read once the socket closes ends the loop.
		Thread reader = new Thread(() -> {
			try {
				while (true) {
					MsgBase m = peerClient.read();
					if (m instanceof MsgTalkRecv) peerInbox.add(new JSONObject(((MsgTalkRecv) m).content));
				}
			} catch (Exception e) {
				// closed
			}
		});
		// A daemon thread, so a reader still blocked on the socket cannot keep the test JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	/** The content of the next chat message the peer gets, waited for while the app's main thread runs. */
	public JSONObject peerGets() throws Exception {
		// Messages come back in arrival order, one per call; waitFor polls until the reader thread
		// has added one.
		waitFor(() -> !peerInbox.isEmpty());
		return peerInbox.remove(0);
	}

	public void close() throws Exception {
		// Screens close first, then the peer socket, which ends the reader thread, and the push
		// service and servers last.
		closeScreens();
		peerClient.close();
		ScreenRig.stopPushService(service, servers);
	}

	/** A group of the user and the peer, known to the server (for routing) and to the app's database. */
	public long group(String name) {
		// The server group lists both members so the server can route to the peer. The local row
		// gets has_count 2, which the chat title shows after the name, as in family(2).
		long id = servers.state.addGroup(name, Arrays.asList(me.custId, peer.custId)).id;
		GroupTalkEntity group = new GroupTalkEntity();
		group.group_id = id;
		group.group_name = name;
		group.has_count = 2;
		new GroupTalkDbManager().insertFor(group);
		return id;
	}

	public void waitSent(QyxMsg m) throws Exception {
		// Waits first for the database row's send_status to become y, then for the same flag on
		// the in-memory message the screen holds.
		waitFor(() -> "y".equals(column("SELECT send_status FROM MSG WHERE msg_no=?", m.msg_no)));
		waitFor(() -> "y".equals(m.send_status));
	}

	/** The chat's last message reached the peer after its upload: the server holds the bytes of the sent file. */
	public JSONObject uploadedAndSent(MessageListActivity chat, int category) throws Exception {
		// Takes the next message the peer got, which must have the given category, and matches it
		// to the chat's last message by file id. The server's stored bytes for that id must equal
		// the local file, and the message must then be marked sent.
		JSONObject got = peerGets();
		assertEquals(category, got.getInt("type"));
		QyxMsg sent = messages(chat).get(messages(chat).size() - 1);
		assertEquals(sent.file_id, got.getString("fileid"));
		assertArrayEquals(Utils.getBytesFromFile(new File(sent.file_path)), servers.state.files.get(sent.file_id).data);
		waitSent(sent);
		return got;
	}

	/** The device's media store: the rows put here, images and audio apart. */
	public static class MediaStoreRows extends ContentProvider {
		/**
		 * Static, so every provider instance shares these lists. Tests add rows as maps from
		 * column name to value, and register clears both lists before putting a new provider under
		 * the media store authority.
		 */
		public static final ArrayList<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
		public static final ArrayList<Map<String, Object>> audio = new ArrayList<Map<String, Object>>();

		public static void register() {
			images.clear();
			audio.clear();
			ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreRows());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// A URI whose path contains audio reads the audio rows, and any other URI reads the
			// image rows. Selection, arguments and order are ignored, and a projected column that
			// a row lacks comes back null.
			for (Map<String, Object> row : uri.getPath().contains("audio") ? audio : images) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
				cursor.addRow(values);
			}
			return cursor;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes are accepted and dropped: insert gives no URI, and delete and update report no
		 * rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A picture of this size written where a camera or gallery app would put it. */
	public static File picture(String name, int w, int h) throws IOException {
		// The file goes to DCIM under external storage, creating the folder if missing, as a blank
		// JPEG of the given width and height.
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** Taps an action of the chat's "more" panel (1 camera, 2 gallery, 3 location, 4 file). */
	public static void more(MessageListActivity chat, int action) {
		chat.findViewById(R.id.addMoreBtn).performClick();
		// The main looper runs for 100 ms so the panel can be built before its first pager page is
		// read. The action number is 1-based, so action 2 (gallery) is grid position 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ViewPager pager = (ViewPager) chat.findViewById(R.id.more_list_viewpager);
		GridView grid = (GridView) pager.getChildAt(0).findViewById(R.id.yutumei_gridview);
		grid.getAdapter().getView(action - 1, null, grid).findViewById(R.id.type_btn).performClick();
	}

	/** A text from the peer stored by an earlier run, n seconds into the chat. */
	public QyxMsg stored(int n, String text) {
		QyxMsg m = new QyxMsg();
		// msg_no and msg_time both grow with n: stored(5) gives number 1005 at time 1700000005, so
		// later calls make newer messages.
		m.msg_no = String.valueOf(1000 + n);
		m.msg_type = "5";
		m.chat_type = 1;
		m.category = 1;
		m.from_cust_id = peer.custId;
		m.to_cust_id = me.custId;
		m.msg_time = 1700000000L + n;
		m.content = text;
		// Stored as already sent, and the message keeps the database row id that the insert
		// returns.
		m.send_status = "y";
		m._id = new TalkMsgManager().insertMsg(m);
		return m;
	}

	/** Opens a chat the way the user detail (one-to-one) or the group list (group) opens it. */
	public MessageListActivity openChat(long chatId, String chatType) {
		Bundle bundle = new Bundle();
		bundle.putString("chat_id", String.valueOf(chatId));
		bundle.putString("chatType", chatType);
		// Only a one-to-one chat (type 1) passes the peer's nickname as stranger_name, which the
		// title shows. A group chat is titled from its database row.
		if (chatType.equals("1")) bundle.putString("stranger_name", servers.state.accountsById.get(chatId).nickname);
		return start(MessageListActivity.class, new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtras(bundle));
	}

	public static MessageAdapter adapter(MessageListActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.listView);
		// The list view carries a header, so its adapter is a HeaderViewListAdapter wrapping the
		// MessageAdapter the tests read.
		return (MessageAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The chat's rows that are messages (no time or unread separators). */
	public static ArrayList<QyxMsg> messages(MessageListActivity chat) {
		ArrayList<QyxMsg> list = new ArrayList<QyxMsg>();
		// Separator rows have a category of 0 or less, such as -1 for a time line and -2 for the
		// unread line, and are skipped.
		for (QyxMsgView v : adapter(chat)._msgList) if (v.msg.category > 0) list.add(v.msg);
		return list;
	}

	/** The row the list shows for the last message of the chat. */
	public static View lastRow(MessageListActivity chat) {
		MessageAdapter adapter = adapter(chat);
		ListView list = (ListView) chat.findViewById(R.id.listView);
		// The view is built fresh with no recycled row, so it reflects the adapter's current last
		// item.
		return adapter.getView(adapter.getCount() - 1, null, list);
	}

}
