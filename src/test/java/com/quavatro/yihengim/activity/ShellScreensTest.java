/*
 * Covers the app shell without a live peer: MainActivity's routing from a launcher intent, the
 * four tab fragments, a conversation list built from a stored QyxTopMsg row, broadcast-driven
 * badges, log-out from settings, and the signed-out dialog. Each test builds its activities with
 * Robolectric directly. When a signed-in user is needed, storedLogin must run before the launcher
 * or the tabs are built, because those screens read the log-in state when they start. tearDown
 * stops the rig and its servers.
 */
package com.quavatro.yihengim.activity;

import static com.quavatro.yihengim.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.message.PushServiceShareData;
import com.pelvalor.android.protocol.QyxTopMsg;
import com.quavatro.yihengim.BroadcastAction;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.ScreenRig;
import com.quavatro.yihengim.TestSupport;
import com.quavatro.yihengim.activity.login.LoginActivity;
import com.quavatro.yihengim.activity.personl.SettingActivity;
import com.quavatro.yihengim.activity.talk.MessageListActivity;
import com.quavatro.yihengim.fragment.ContactsFragment;
import com.quavatro.yihengim.fragment.MyFragment;
import com.quavatro.yihengim.fragment.OfficeFragment;
import com.quavatro.yihengim.fragment.TalkFragment;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ServerState;
import stubserver.StubServers;

/** The launcher's routing, the tabs with the conversation list, settings' log-out and the signed-out dialog. */
@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {
	private ScreenRig rig;
	private StubServers servers;
	private ServerState.Account me;
	private Application app;

	@Before
	public void setUp() throws Exception {
		rig = new ScreenRig();
		servers = rig.servers;
		app = rig.app;
		me = servers.state.accountsByMobile.get(ServerState.DEMO_MOBILE);
	}

	@After
	public void tearDown() throws Exception {
		rig.stop();
	}

	/** A log-in stored by an earlier run of the app. */
	private void storedLogin() {
		// The launcher only treats the user as signed in once both steps are done: log in, then
		// clear the logout flag. Without them, the first test shows it routes to the login screen
		// instead.
		TestSupport.login(ServerState.DEMO_MOBILE, ServerState.DEMO_PASSWORD);
		QYXApplication.setIsLogoutConfig(false);
	}

	private static Intent launcher(Application app) {
		// The intent a home-screen tap sends: ACTION_MAIN with CATEGORY_LAUNCHER, aimed explicitly
		// at MainActivity.
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
	}

	@Test
	public void launcherWithoutStoredLoginOpensTheLoginScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher(app)).setup().get();
		// With no stored log-in, MainActivity starts the login screen and finishes itself, so it
		// does not stay in the back stack.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void launcherWithStoredLoginOpensTheTabsWithTheNotificationExtrasAndConnects() throws Exception {
		storedLogin();
		// The extras a notification tap adds; MainActivity must copy both onto the intent that
		// starts the tabs.
		Intent notification = launcher(app).putExtra("notification", true).putExtra("category", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, notification).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(TabMenuActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("notification", false));
		assertEquals(1, next.getIntExtra("category", 0));
		// Launching with a stored log-in also brings the demo account online on the socket server,
		// which happens asynchronously.
		waitFor(() -> servers.socket.isOnline(me.custId));
	}

	private TabMenuActivity tabs() {
		// setup runs create through resume. Idling the main looper afterwards runs posted work,
		// such as fragment transactions, before the test reads any views.
		TabMenuActivity tabs = Robolectric.buildActivity(TabMenuActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return tabs;
	}

	@Test
	public void eachTabShowsItsFragment() throws Exception {
		storedLogin();
		TabMenuActivity tabs = tabs();
		// The private fragments array is read by reflection; its indexes line up with the tab ids
		// and types below.
		Field field = TabMenuActivity.class.getDeclaredField("fragments");
		field.setAccessible(true);
		Fragment[] fragments = (Fragment[]) field.get(tabs);
		int[] tabIds = { R.id.tab_talk, R.id.tab_contacts, R.id.tab_office, R.id.tab_me };
		Class<?>[] types = { TalkFragment.class, ContactsFragment.class, OfficeFragment.class, MyFragment.class };
		// The tabs are visited from last to first. After each click exactly the clicked tab's
		// fragment must be shown; the others are either hidden or still null.
		for (int i = tabIds.length - 1; i >= 0; i--) {
			tabs.findViewById(tabIds[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(types[i].isInstance(fragments[i]));
			for (int j = 0; j < fragments.length; j++) {
				// A fragment not created yet stays null in the array, which counts as not shown.
				assertEquals(i == j, fragments[j] != null && fragments[j].getView().isShown());
			}
		}
	}

	@Test
	public void theTabsCloseTheLoginScreenLeftUnderneath() {
		// The login screen is built first and left running; building the tabs afterwards must
		// finish it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		storedLogin();
		TabMenuActivity tabs = tabs();
		assertTrue(login.isFinishing());
		assertFalse(tabs.isFinishing());
	}

	@Test
	public void conversationListShowsAStoredChatWithItsCountAndOpensIt() {
		storedLogin();
		// A row saved through TopListMsgManager before the tabs open stands for a chat kept from
		// earlier. msg_time is in seconds, hence the division by 1000.
		QyxTopMsg row = new QyxTopMsg();
		row.chat_id = 42;
		row.chat_type = 1;
		row.chat_name = "peer";
		row.content = "see you";
		row.msg_count = 3;
		row.msg_time = System.currentTimeMillis() / 1000;
		new TopListMsgManager().saveOrUpdate(row);
		TabMenuActivity tabs = tabs();
		ListView list = (ListView) tabs.findViewById(R.id.talk_listview);
		// Layout is needed before getChildAt returns the row's view.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		View item = list.getChildAt(0);
		assertEquals("peer", ((TextView) item.findViewById(R.id.talk_name)).getText().toString());
		assertEquals("see you", ((TextView) item.findViewById(R.id.talk_content)).getText().toString());
		assertEquals("3", ((TextView) item.findViewById(R.id.talk_count)).getText().toString());
		// With one row, the tab badge equals its msg_count of 3.
		assertEquals("3", ((TextView) tabs.findViewById(R.id.unread_msg_count)).getText().toString());

		list.performItemClick(item, 0, 0);
		Intent open = shadowOf(tabs).getNextStartedActivity();
		assertEquals(MessageListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("42", open.getStringExtra("chat_id"));
		assertEquals("1", open.getStringExtra("chatType"));
		// The click also hands the row's unread count to the chat.
		assertEquals(3, open.getIntExtra("unread_msg_count", 0));
		// chat 42 is no friend: the chat's title comes from the row
		assertEquals("peer", open.getStringExtra("stranger_name"));
	}

	@Test
	public void badgesFollowTheUnreadAndFriendRequestBroadcasts() {
		storedLogin();
		TabMenuActivity tabs = tabs();
		// on the conversation list the rows' total is the badge, elsewhere the broadcast's count
		tabs.findViewById(R.id.tab_me).performClick();
		// Both broadcasts are delivered only when the main looper is idled below.
		app.sendBroadcast(new Intent(BroadcastAction.MSG_ACTION).putExtra("count", 5).putExtra("info", "add"));
		app.sendBroadcast(new Intent(BroadcastAction.ACTION_FRIENDS_REQUEST).putExtra("count", 2));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5", ((TextView) tabs.findViewById(R.id.unread_msg_count)).getText().toString());
		TextView friends = (TextView) tabs.findViewById(R.id.new_friends_count);
		assertEquals(View.VISIBLE, friends.getVisibility());
		assertEquals("2", friends.getText().toString());
		// The friend-request count is kept in config as well as shown on the badge.
		assertEquals(2, QYXApplication.config.getIsNewFriend());
		// A count of 0 with the "gone" info hides the new-friends badge again.
		tabs.updateMsgCount("gone", 0);
		assertEquals(View.GONE, friends.getVisibility());
	}

	@Test
	public void logOutStopsThePushConnectionAndOpensTheLoginScreen() throws Exception {
		storedLogin();
		// The push connection is started directly and must be online before log-out, so the test
		// can watch it drop.
		PushServiceConn.getInstance(app).startConn();
		waitFor(() -> servers.socket.isOnline(me.custId));
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.logout_btn).performClick();
		assertTrue(QYXApplication.getIsLogoutConfig());
		assertTrue(PushServiceShareData.getInstance().getIsLogout());
		assertTrue(setting.isFinishing());
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The disconnect happens asynchronously, so the test waits until the account is offline.
		waitFor(() -> !servers.socket.isOnline(me.custId));
		// the stored user stays, so the log-in screen can prefill it
		assertEquals(String.valueOf(me.custId), QYXApplication.getCustId());
	}

	@Test
	public void signedOutDialogClosesEveryScreenAndOpensTheLoginScreen() {
		storedLogin();
		TabMenuActivity tabs = tabs();
		// Type 401 makes the dialog show the login_expired text rather than the
		// signed-in-elsewhere one.
		Intent expired = new Intent(app, SignInOnOtherDeviceDialog.class).putExtra("type", 401);
		SignInOnOtherDeviceDialog dialog = Robolectric.buildActivity(SignInOnOtherDeviceDialog.class, expired).setup().get();
		assertEquals(app.getString(R.string.login_expired),
				((TextView) dialog.findViewById(R.id.sign_in_msg)).getText().toString());
		dialog.findViewById(R.id.sign_in_ok_btn).performClick();
		// Confirming finishes every screen, including the tabs built earlier, and starts login,
		// while the stored custId survives.
		assertTrue(tabs.isFinishing());
		assertTrue(dialog.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
		assertFalse(QYXApplication.getCustId().isEmpty());
	}
}
