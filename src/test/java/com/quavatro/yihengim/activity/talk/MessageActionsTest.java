/*
 * Exercises actions on messages in an open one-to-one chat, each test with its own ChatSession.
 * Most tests start from chatWithTwoFromThePeer. It opens the chat with the peer, waits for two
 * pushed texts to be listed, and waits for the conversation row to show the newer one. menu then
 * finds a message's row by identity, long-presses it and picks a menu entry by its text. Results
 * are checked in the chat's adapter, the MSG and TOP_MSG tables, the clipboard, the peer's inbox,
 * or the stub server's stored files and unread queue.
 */
package com.quavatro.yihengim.activity.talk;

import static com.quavatro.yihengim.TestSupport.column;
import static com.quavatro.yihengim.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxTopMsg;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.contacts.UserDetailActivity;
import com.quavatro.yihengim.activity.personl.MeDetailActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ServerState;

/** Long-press menu (copy, delete, forward), resending, the one-to-one chat's settings and the senders' avatars. */
@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest {
	private ChatSession s;

	@Before
	public void setUp() throws Exception {
		s = new ChatSession();
	}

	@After
	public void tearDown() throws Exception {
		s.close();
	}

	private MessageListActivity chatWithTwoFromThePeer() throws Exception {
		MessageListActivity chat = s.openChat(s.peer.custId, "1");
		for (String text : new String[] { "first", "second" }) {
			// Each text is sent only after the previous one is listed, so first always comes
			// before second.
			int before = ChatSession.messages(chat).size();
			s.peerClient.send(s.me.custId, "{\"type\":1,\"content\":\"" + text + "\",\"from_cust_name\":\"peer\",\"from_cust_id\":" + s.peer.custId + "}");
			waitFor(() -> ChatSession.messages(chat).size() == before + 1);
		}
		// The test also waits until the conversation row holds the newer text. The delete test
		// relies on this starting state.
		waitFor(() -> "second".equals(topContent(s.peer.custId)));
		return chat;
	}

	private static String topContent(long chatId) {
		// Returns null when the chat has no TOP_MSG row, as after clearing its history.
		return column("SELECT content FROM TOP_MSG WHERE chat_id=?", String.valueOf(chatId));
	}

	/** Long-presses the row of this message and picks the menu entry with this text. */
	private static void menu(MessageListActivity chat, QyxMsg msg, int entry) {
		// Rows are matched by object identity, so separator rows never match.
		int position = 0;
		while (ChatSession.adapter(chat).getItem(position).msg != msg) position++;
		ListView list = (ListView) chat.findViewById(R.id.listView);
		// The long press goes to the row's group view. The menu is read from the latest alert
		// dialog's list, and entry texts are compared with the string resource so the wanted entry
		// is found at any position. The assertion message shows the full list when the entry is
		// missing.
		ChatSession.adapter(chat).getView(position, null, list).findViewById(R.id.group).performLongClick();
		ListView menu = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < menu.getCount(); i++) {
			entries.add(((TextView) menu.getAdapter().getView(i, null, menu)).getText().toString());
		}
		int i = entries.indexOf(chat.getString(entry));
		assertTrue(entries.toString(), i >= 0);
		menu.performItemClick(null, i, i);
	}

	@Test
	public void copyPutsTheTextOnTheClipboard() throws Exception {
		MessageListActivity chat = chatWithTwoFromThePeer();
		// Copying the older message must put its exact text on the system clipboard.
		menu(chat, ChatSession.messages(chat).get(0), R.string.copy);
		ClipboardManager clipboard = (ClipboardManager) s.app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("first", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void deleteRemovesTheMessageAndTheListShowsTheOneBefore() throws Exception {
		MessageListActivity chat = chatWithTwoFromThePeer();
		QyxMsg second = ChatSession.messages(chat).get(1);
		// Deleting the newer message must remove it from the list and the MSG table, and roll the
		// conversation row back to the older text.
		menu(chat, second, R.string.delete);
		assertEquals(1, ChatSession.messages(chat).size());
		assertNull(column("SELECT _id FROM MSG WHERE msg_no=?", second.msg_no));
		assertEquals("first", topContent(s.peer.custId));
	}

	@Test
	public void forwardGoesToTheConversationPickedAfterConfirming() throws Exception {
		// A second account gets a conversation row, so the pick screen has a target besides the
		// peer.
		ServerState.Account other = s.servers.state.addAccount("13900000003", "secret3", "other");
		QyxTopMsg row = new QyxTopMsg();
		row.chat_id = other.custId;
		row.chat_type = 1;
		row.chat_name = "other";
		row.msg_time = 1;
		new TopListMsgManager().saveOrUpdate(row);
		MessageListActivity chat = chatWithTwoFromThePeer();
		menu(chat, ChatSession.messages(chat).get(0), R.string.Forwarding);

		PickTalkActivity pick = s.startChild(chat, PickTalkActivity.class);
		ListView talks = (ListView) pick.findViewById(R.id.pick_talk_list);
		// The pick list must show three rows. The other account's row is at position 1 or 2, so
		// the position is chosen by checking its chat_id.
		waitFor(() -> talks.getCount() == 3);
		int otherAt = ((QyxTopMsg) talks.getItemAtPosition(1)).chat_id == other.custId ? 1 : 2;
		talks.performItemClick(null, otherAt, otherAt);
		// Confirming must close the picker and open the chosen chat, which asks before sending the
		// forwarded message.
		pick.findViewById(R.id.title_right_layout).performClick();
		assertTrue(pick.isFinishing());

		MessageListActivity otherChat = s.startChild(pick, MessageListActivity.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		QyxMsg forwarded = ChatSession.messages(otherChat).get(0);
		s.waitSent(forwarded);
		// The other account has no connection, so the forwarded message is read from the server's
		// unread queue for it. Its content must be the original text with the user as sender.
		JSONObject got = s.servers.state.unreadOf(other.custId).get(0).getJSONObject("content");
		assertEquals("first", got.getString("content"));
		assertEquals(s.me.custId, got.getLong("from_cust_id"));
	}

	/** A message of the user's that did not go out, as the app stores it. */
	private void failed(int category, String content, String filePath) {
		QyxMsg m = new QyxMsg();
		// msg_no is 77 followed by the category, so the text is 771 and the picture 772, keeping
		// the rows distinct. send_status n marks both as unsent.
		m.msg_no = "77" + category;
		m.msg_type = "3";
		m.chat_type = 1;
		m.category = category;
		m.from_cust_id = s.me.custId;
		m.to_cust_id = s.peer.custId;
		m.msg_time = 1700000000L;
		m.content = content;
		m.file_path = filePath;
		m.send_status = "n";
		new TalkMsgManager().insertMsg(m);
	}

	@Test
	public void failedTextAndPictureAreResentFromTheirMark() throws Exception {
		failed(1, "again", "");
		// The picture is a real 40x30 JPEG so the resend has bytes to upload.
		String picture = ChatSession.picture("r.jpg", 40, 30).getPath();
		failed(2, "", picture);
		MessageListActivity chat = s.openChat(s.peer.custId, "1");
		ListView list = (ListView) chat.findViewById(R.id.listView);
		// Rows without a send_status view, such as separators, are skipped. Every other row must
		// show its mark, and tapping the mark resends that message.
		for (int position = 0; position < ChatSession.adapter(chat).getCount(); position++) {
			View status = ChatSession.adapter(chat).getView(position, null, list).findViewById(R.id.send_status);
			if (status == null) continue;
			assertEquals(View.VISIBLE, status.getVisibility());
			status.performClick();
		}
		// Both messages must be marked sent before the peer's copies are read.
		for (QyxMsg m : ChatSession.messages(chat)) s.waitSent(m);
		JSONObject text = s.peerGets();
		JSONObject image = s.peerGets();
		// The two can arrive in either order, so they are swapped when the first one is the
		// picture (type 2).
		if (text.getInt("type") == 2) {
			JSONObject t = image;
			image = text;
			text = t;
		}
		assertEquals("again", text.getString("content"));
		// The server must hold exactly the local picture's bytes under the file id the peer
		// received.
		assertArrayEquals(Files.readAllBytes(new File(picture).toPath()), s.servers.state.files.get(image.getString("fileid")).data);
	}

	@Test
	public void settingsClearTheChatsHistory() throws Exception {
		MessageListActivity chat = chatWithTwoFromThePeer();
		// The title's right button opens the one-to-one settings, which must be for the peer.
		// Confirming clear history must empty MSG, remove the conversation row and empty the open
		// chat's list.
		chat.findViewById(R.id.title_right_layout).performClick();
		TalkPersonalDetailActivity settings = s.startChild(chat, TalkPersonalDetailActivity.class);
		assertEquals(String.valueOf(s.peer.custId), settings.getIntent().getStringExtra("to_id"));
		settings.findViewById(R.id.talk_detail_clear_msg_layout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", column("SELECT count(*) FROM MSG"));
		assertNull(topContent(s.peer.custId));
		assertTrue(ChatSession.messages(chat).isEmpty());
	}

	@Test
	public void clearingAnotherChatLeavesThisChatsNewestPage() throws Exception {
		// With twelve stored texts, the open chat shows its newest page of ten, m3 to m12.
		for (int i = 1; i <= 12; i++) s.stored(i, "m" + i);
		MessageListActivity chat = s.openChat(s.peer.custId, "1");
		// Clearing a different chat id must leave this chat's page untouched: still ten messages,
		// ending with m12.
		Intent otherSettings = new Intent().putExtra("to_id", "424242").putExtra("chatType", "1");
		TalkPersonalDetailActivity settings = s.start(TalkPersonalDetailActivity.class, otherSettings);
		settings.findViewById(R.id.talk_detail_clear_msg_layout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, ChatSession.messages(chat).size());
		assertEquals("m12", ChatSession.messages(chat).get(9).content);
	}

	@Test
	public void avatarsOpenTheSendersDetail() throws Exception {
		MessageListActivity chat = chatWithTwoFromThePeer();
		// The peer's avatar on the last row opens the user detail with the peer's id. After the
		// user sends a text, the last row is the user's own, and its avatar opens the user's own
		// profile instead.
		ChatSession.lastRow(chat).findViewById(R.id.avatar).performClick();
		Intent peer = shadowOf(chat).getNextStartedActivity();
		assertEquals(UserDetailActivity.class.getName(), peer.getComponent().getClassName());
		assertEquals(String.valueOf(s.peer.custId), peer.getStringExtra("cust_id"));

		((EditText) chat.findViewById(R.id.editText)).setText("mine");
		chat.findViewById(R.id.send_btn).performClick();
		ChatSession.lastRow(chat).findViewById(R.id.avatar).performClick();
		assertEquals(MeDetailActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
	}
}
