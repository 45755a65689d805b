/*
 * Covers what an open chat screen lists, each test on its own ChatSession. This includes messages
 * the peer pushes into a one-to-one or group chat, and stored messages paged in ten at a time by a
 * simulated scroll to the top. It also covers the time separators between messages and the unread
 * bar. The list is read through ChatSession's adapter, messages and lastRow helpers. Stored
 * messages sit n seconds after a fixed base time, which the separator test subtracts back.
 */
package com.quavatro.yihengim.activity.talk;

import static com.quavatro.yihengim.TestSupport.column;
import static com.quavatro.yihengim.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxMsgView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import com.quavatro.yihengim.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Opening a chat, messages arriving while it is open, and paging back through earlier ones. */
@RunWith(RobolectricTestRunner.class)
public class OpenChatTest {
	private ChatSession s;

	@Before
	public void setUp() throws Exception {
		s = new ChatSession();
	}

	@After
	public void tearDown() throws Exception {
		s.close();
	}

	@Test
	public void oneToOneChatShowsAMessageArrivingWhileItIsOpen() throws Exception {
		MessageListActivity chat = s.openChat(s.peer.custId, "1");
		// The title is the stranger_name that openChat passes for a one-to-one chat.
		assertEquals("peer", ((TextView) chat.findViewById(R.id.title_textview)).getText().toString());
		s.peerClient.send(s.me.custId, "{\"type\":1,\"content\":\"hello [微笑] there\",\"from_cust_name\":\"peer\",\"from_cust_id\":" + s.peer.custId + "}");
		waitFor(() -> ChatSession.messages(chat).size() == 1);
		TextView text = (TextView) ChatSession.lastRow(chat).findViewById(R.id.received_text);
		// The bracketed code comes back unchanged in the row's text, whatever spans may be set on
		// it.
		assertEquals("hello [微笑] there", text.getText().toString());
		// markup of the user's own, naming no emoji, shows as an unknown picture
		s.peerClient.send(s.me.custId, "{\"type\":1,\"content\":\"see <img src=\\\"x\\\">\",\"from_cust_name\":\"peer\",\"from_cust_id\":" + s.peer.custId + "}");
		waitFor(() -> ChatSession.messages(chat).size() == 2);
		text = (TextView) ChatSession.lastRow(chat).findViewById(R.id.received_text);
		// The img tag becomes U+FFFC, the object replacement character, and the text around it
		// stays as it was.
		assertEquals("see \uFFFC", text.getText().toString());
	}

	@Test
	public void groupChatSendsToTheMembersAndShowsWhatTheySay() throws Exception {
		long group = s.group("family");
		MessageListActivity chat = s.openChat(group, "2");
		// The group title is its name followed by the member count from its database row.
		assertEquals("family(2)", ((TextView) chat.findViewById(R.id.title_textview)).getText().toString());
		((EditText) chat.findViewById(R.id.editText)).setText("hi all");
		chat.findViewById(R.id.send_btn).performClick();
		// The sent text must reach the peer, and the stored row must carry the group id as its
		// chat_id.
		assertEquals("hi all", s.peerGets().getString("content"));
		waitFor(() -> String.valueOf(group).equals(column("SELECT chat_id FROM MSG WHERE content='hi all'")));

		// A group message from the peer must show as a second row with the text and the sender's
		// name.
		s.peerClient.sendToGroup(group, "{\"type\":1,\"content\":\"welcome\",\"from_cust_name\":\"peer\",\"from_cust_id\":" + s.peer.custId + "}");
		waitFor(() -> ChatSession.messages(chat).size() == 2);
		View row = ChatSession.lastRow(chat);
		assertEquals("welcome", ((TextView) row.findViewById(R.id.received_text)).getText().toString());
		assertEquals("peer", ((TextView) row.findViewById(R.id.received_name)).getText().toString());
	}

	/** Scrolls the list to its top and lets it settle, as the user's fling does. */
	private static void scrollToTop(MessageListActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.listView);
		// The screen's scroll listener is driven by hand: first an onScroll with item 0 first and
		// 5 visible, then the idle state, which is what starts loading an earlier page. One second
		// of main-looper time lets the load finish.
		AbsListView.OnScrollListener l = shadowOf(list).getOnScrollListener();
		l.onScroll(list, 0, 5, list.getCount());
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static List<String> texts(MessageListActivity chat) {
		List<String> texts = new ArrayList<String>();
		for (QyxMsg m : ChatSession.messages(chat)) texts.add(m.content);
		return texts;
	}

	private static List<String> expected(int from, int to) {
		List<String> texts = new ArrayList<String>();
		for (int i = from; i <= to; i++) texts.add("m" + i);
		return texts;
	}

	@Test
	public void earlierMessagesLoadTenAtATimeFromTheTop() {
		// With twenty-five stored texts, the first page holds the newest ten (m16 to m25). Each
		// scroll to the top adds up to ten older ones: m6 to m15, then the last five, m1 to m5.
		// Once all are loaded, a further scroll changes nothing.
		for (int i = 1; i <= 25; i++) s.stored(i, "m" + i);
		MessageListActivity chat = s.openChat(s.peer.custId, "1");
		assertEquals(expected(16, 25), texts(chat));
		scrollToTop(chat);
		assertEquals(expected(6, 25), texts(chat));
		scrollToTop(chat);
		assertEquals(expected(1, 25), texts(chat));
		scrollToTop(chat);
		assertEquals(expected(1, 25), texts(chat));
	}

	@Test
	public void eachTimeSeparatorHeadsTheGroupWhoseTimeItShows() {
		// Texts are stored at 0, 1000 and 1001 seconds. m2 and m3, a second apart, share one
		// separator, so the rows read @0, m1, @1001, m2, m3, and each separator shows the time of
		// its group's last message.
		s.stored(0, "m1");
		s.stored(1000, "m2");
		s.stored(1001, "m3");
		List<String> rows = new ArrayList<String>();
		for (QyxMsgView v : ChatSession.adapter(s.openChat(s.peer.custId, "1"))._msgList) {
			// Separators have category -1, and their time is printed relative to the base that
			// stored uses.
			rows.add(v.msg.category == -1 ? "@" + (v.msg.msg_time - 1700000000L) : v.msg.content);
		}
		assertEquals(Arrays.asList("@0", "m1", "@1001", "m2", "m3"), rows);
	}

	@Test
	public void unreadBarLoadsTheUnreadOnesAndPagingGoesOnAboveItsLine() {
		for (int i = 1; i <= 25; i++) s.stored(i, "m" + i);
		// Started directly rather than through openChat, with an unread count of 15 in the extras,
		// which makes the unread bar show.
		Bundle bundle = new Bundle();
		bundle.putString("chat_id", String.valueOf(s.peer.custId));
		bundle.putString("chatType", "1");
		bundle.putInt("unread_msg_count", 15);
		MessageListActivity chat = s.start(MessageListActivity.class, new Intent().putExtras(bundle));
		View bar = chat.findViewById(R.id.unread_msg_top_layout);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Tapping the bar loads the fifteen unread texts, m11 to m25, with the unread line
		// (category -2) as the first row. Scrolling to the top then pages on from above that line,
		// down to m1.
		bar.performClick();
		assertEquals(expected(11, 25), texts(chat));
		assertEquals(-2, ChatSession.adapter(chat)._msgList.get(0).msg.category);
		scrollToTop(chat);
		assertEquals(expected(1, 25), texts(chat));
	}
}
