/*
 * Drives the signed-in tabs screen through the rig's servers, with a second raw socket client
 * acting as a peer that sends chat messages to the demo account. The tests check the conversation
 * list, the unread badge, notifications, the settings switches that shape those notifications, and
 * the dialog shown when the same account connects a second time. setUp adds and tokens the peer
 * account, connects its socket, and only then opens the tabs, so every test starts with the peer
 * online and the tabs showing. tearDown closes the peer before stopping the rig. Messages arrive
 * on the socket side and reach views later, so most checks poll with waitFor.
 */
package com.quavatro.yihengim.activity;

import static com.quavatro.yihengim.ScreenRig.click;
import static com.quavatro.yihengim.ScreenRig.open;
import static com.quavatro.yihengim.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalor.android.protocol.QyxTopMsg;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.RawClient;
import com.quavatro.yihengim.ScreenRig;
import com.quavatro.yihengim.activity.login.LoginActivity;
import com.quavatro.yihengim.activity.personl.SettingActivity;
import com.quavatro.yihengim.activity.talk.MessageListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import stubserver.ServerState;

/** New messages on the tabs and as notifications, the settings that shape them, and the signed-in-elsewhere dialog. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
	private ScreenRig rig;
	/**
	 * The account the app is signed in as; every message the peer sends is addressed to its
	 * custId.
	 */
	private ServerState.Account me;
	private RawClient peer;
	private long peerId;
	private TabMenuActivity tabs;

	@Before
	public void setUp() throws Exception {
		rig = new ScreenRig();
		// Looked up by its mobile number in the server state's map rather than created here.
		me = rig.servers.state.accountsByMobile.get(ServerState.DEMO_MOBILE);
		ServerState.Account other = rig.servers.state.addAccount("13900000002", "secret2", "peer");
		// A token is issued before a RawClient is built from the account; the same order is kept
		// for the third sender and for the second log-in below.
		rig.servers.state.issueToken(other);
		peerId = other.custId;
		peer = new RawClient(rig.servers.socket, other);
		// Every raw client here is connected and then read once before the test goes on.
		peer.read();
		tabs = rig.tabs();
	}

	@After
	public void tearDown() throws Exception {
		peer.close();
		rig.stop();
	}

	private void receive(String text) throws Exception {
		// Builds the JSON by plain concatenation with no escaping, so the text passed in must hold
		// no quote or backslash. Type 1 matches the chatType "1" that the chat intent carries
		// later.
		peer.send(me.custId, "{\"type\":1,\"content\":\"" + text + "\",\"from_cust_name\":\"peer\",\"from_cust_id\":" + peerId + "}");
	}

	private ShadowNotificationManager notifications() {
		// Robolectric's shadow keeps every posted notification, so tests can count them and read
		// their flags.
		return shadowOf((NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The first row of the conversation list, laid out as the screen shows it. */
	private View firstRow() {
		// Measuring and laying the list out at 480x800 turns adapter items into child views. Until
		// that has happened getChildAt returns null, which is why the wait checks for null first.
		ListView list = (ListView) tabs.findViewById(R.id.talk_listview);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list.getChildAt(0);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void messageReceivedWhileTheTabsShowIsListedWithItsCountAndOpensTheChat() throws Exception {
		receive("hi there");
		// The message reaches the list asynchronously, so the test waits until the row exists and
		// its count reads 1.
		waitFor(() -> firstRow() != null && "1".equals(text(firstRow(), R.id.talk_count)));
		View row = firstRow();
		assertEquals("peer", text(row, R.id.talk_name));
		assertEquals("hi there", text(row, R.id.talk_content));
		// With a single row, the tab badge equals that row's count.
		assertEquals("1", text(tabs.getWindow().getDecorView(), R.id.unread_msg_count));
		// the list is on screen, so no notification
		assertTrue(notifications().getAllNotifications().isEmpty());

		((ListView) tabs.findViewById(R.id.talk_listview)).performItemClick(row, 0, 0);
		// nextStarted gives the intent the row click launched: chat_id is the peer's id as a
		// string.
		Intent chat = rig.nextStarted();
		assertEquals(MessageListActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(peerId), chat.getStringExtra("chat_id"));
		assertEquals("1", chat.getStringExtra("chatType"));

		// bursts from two users: the badge stays the rows' total
		ServerState.Account third = rig.servers.state.addAccount("13900000003", "secret3", "third");
		rig.servers.state.issueToken(third);
		RawClient other = new RawClient(rig.servers.socket, third);
		other.read();
		// Three rounds of one message from each sender add 3 to the peer's row and 3 to a new row.
		// With the earlier unread message the rows total 1+3+3 = 7.
		for (int i = 0; i < 3; i++) {
			// a raw client's msg_no is the sending millisecond
			receive("burst " + i);
			// Pausing 2 ms between sends keeps each msg_no distinct.
			Thread.sleep(2);
			other.send(me.custId, "{\"type\":1,\"content\":\"burst\",\"from_cust_name\":\"third\",\"from_cust_id\":" + third.custId + "}");
			Thread.sleep(2);
		}
		TextView badge = (TextView) tabs.findViewById(R.id.unread_msg_count);
		// The wait ends only when both the rows' sum and the badge read 7.
		waitFor(() -> rowsTotal() == 7 && "7".equals(badge.getText().toString()));
		// A further 300 ms and a drained main looper show that no late update moves the badge away
		// from the rows' total.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("7", badge.getText().toString());
		other.close();
	}

	private int rowsTotal() {
		ListAdapter rows = ((ListView) tabs.findViewById(R.id.talk_listview)).getAdapter();
		int total = 0;
		// Each adapter item is one chat's QyxTopMsg; the total is the sum of their msg_count.
		for (int i = 0; i < rows.getCount(); i++) total += ((QyxTopMsg) rows.getItem(i)).msg_count;
		return total;
	}

	@Test
	public void messageShownInTheOpenChatIsNotCountedUnread() throws Exception {
		// The conversation tab is left first, so only the open chat can show the incoming message.
		click(tabs, R.id.tab_me);
		MessageListActivity chat = open(MessageListActivity.class, new Intent(rig.app, MessageListActivity.class)
				.putExtra("chat_id", String.valueOf(peerId)).putExtra("chatType", "1").putExtra("stranger_name", "peer"));
		ListAdapter rows = ((ListView) chat.findViewById(R.id.listView)).getAdapter();
		// The count is taken before sending, so the wait detects the message appended to the chat.
		int before = rows.getCount();
		receive("seen");
		waitFor(() -> rows.getCount() > before);
		// The app-wide unread counter stays 0 because the chat open on screen has the sender's
		// chat_id.
		assertEquals(0, QYXApplication.config.getUnreadChatMsgCount());
	}

	@Test
	public void notificationOfAMessageOpensTheLauncherAndThenTheTabs() throws Exception {
		// With the me tab selected the conversation list is off screen, and in that case an
		// incoming message is posted as a notification.
		click(tabs, R.id.tab_me);
		receive("are you there");
		waitFor(() -> notifications().getAllNotifications().size() == 1);
		Notification n = notifications().getAllNotifications().get(0);
		// The PendingIntent's saved intent targets MainActivity. Opening it must then start the
		// tabs with the notification flag carried over.
		Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
		open(MainActivity.class, tapped);
		Intent next = rig.nextStarted();
		assertEquals(TabMenuActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("notification", false));
	}

	@Test
	public void settingsSwitchesDecideNoticeSoundAndVibrate() throws Exception {
		click(tabs, R.id.tab_me);
		click(tabs, R.id.setting_layout);
		SettingActivity setting = open(SettingActivity.class, rig.nextStarted());
		// The first toggle turns notices off: the unread counter still rises to 1, but nothing is
		// posted.
		click(setting, R.id.msg_notice_cb);
		receive("first");
		waitFor(() -> QYXApplication.config.getUnreadChatMsgCount() == 1);
		assertTrue(notifications().getAllNotifications().isEmpty());

		// Notices go back on and the sound and vibrate boxes are each toggled once. The next
		// notification then lacks DEFAULT_SOUND but has a vibrate pattern.
		click(setting, R.id.msg_notice_cb);
		click(setting, R.id.msg_sound_cb);
		click(setting, R.id.msg_vibrate_cb);
		receive("second");
		waitFor(() -> notifications().getAllNotifications().size() == 1);
		Notification n = notifications().getAllNotifications().get(0);
		assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
		assertNotNull(n.vibrate);
	}

	@Test
	public void loggingInElsewhereShowsTheDialogWhichLeadsToTheLoginScreen() throws Exception {
		// A fresh token and a second raw client for the demo account itself make the app start the
		// dialog activity.
		rig.servers.state.issueToken(me);
		RawClient elsewhere = new RawClient(rig.servers.socket, me);
		elsewhere.read();
		Intent shown = rig.nextStarted();
		assertEquals(SignInOnOtherDeviceDialog.class.getName(), shown.getComponent().getClassName());
		SignInOnOtherDeviceDialog dialog = open(SignInOnOtherDeviceDialog.class, shown);
		assertEquals(rig.app.getString(R.string.signed_in_elsewhere), text(dialog.getWindow().getDecorView(), R.id.sign_in_msg));
		// Confirming starts the login screen, finishes the tabs and sets the logout flag.
		click(dialog, R.id.sign_in_ok_btn);
		assertEquals(LoginActivity.class.getName(), rig.nextStarted().getComponent().getClassName());
		assertTrue(tabs.isFinishing());
		assertTrue(QYXApplication.getIsLogoutConfig());
		elsewhere.close();
	}
}
