/*
 * Robolectric tests of leaving and dismissing a group and of the notices that reach the other
 * members. The exit helper confirms the detail's exit dialog and checks that the screen closes
 * with result code 101. One test reads the server's pushes as Alice through a RawClient. Another
 * makes changes through the API as other members and waits for the app's tables. line counts the
 * system message rows with a given text.
 */
package com.quavatro.yihengim.activity.group;

import static com.quavatro.yihengim.TestSupport.api;
import static com.quavatro.yihengim.TestSupport.column;
import static com.quavatro.yihengim.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.pelvalor.android.protocol.MsgTalkRecv;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.RawClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ServerState;

/** Leaving and dismissing a group, and the group notices the others get. */
@RunWith(RobolectricTestRunner.class)
public class GroupNoticesTest {
	private GroupRig rig;

	@Before
	public void setUp() throws Exception {
		rig = new GroupRig();
	}

	@After
	public void tearDown() throws Exception {
		rig.close();
	}

	/** Taps the detail's exit row, confirms what it asks and waits for the screen to close. */
	private static void exit(GroupDetailActivity detail, String question) throws Exception {
		detail.findViewById(R.id.talk_detail_exit_layout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Quitting and dismissing both finish the detail once the call succeeds.
		waitFor(() -> detail.isFinishing());
		assertEquals(101, shadowOf(detail).getResultCode());
	}

	@Test
	public void memberQuitsTheGroup() throws Exception {
		// Alice is the manager, so the user's exit row quits rather than dismisses.
		ServerState.Group group = rig.group("Team", rig.friend(0), rig.me, rig.friend(1));
		GroupDetailActivity detail = rig.detail(group);
		assertEquals("删除并退出", ((TextView) detail.findViewById(R.id.delete_group_tv)).getText().toString());
		exit(detail, "确定删除并退出此群吗？");
		assertEquals(GroupRig.ids(rig.friend(0), rig.friend(1)), rig.members(group));
		// Quitting removes the stored group and every stored member row.
		assertNull(column("SELECT group_name FROM GROUP_TALK WHERE group_id=?", "" + group.id));
		assertEquals("0", column("SELECT count(*) FROM GROUP_TALK_CUST WHERE group_id=?", "" + group.id));
	}

	@Test
	public void managerDismissesTheGroupAndTheOthersGetTheNotice() throws Exception {
		ServerState.Group group = rig.group("Team", rig.me, rig.friend(0));
		// Alice is connected to the push server so she can receive the notice.
		RawClient alice = new RawClient(rig.servers.socket, rig.friend(0));
		// This first read is discarded, so the next read returns the dismissal notice.
		alice.read();
		GroupDetailActivity detail = rig.detail(group);
		assertEquals("解散此群", ((TextView) detail.findViewById(R.id.delete_group_tv)).getText().toString());
		exit(detail, "确定退出并解散此群吗？");
		// members returns null because the server no longer holds the group.
		assertNull(rig.members(group));
		MsgTalkRecv notice = (MsgTalkRecv) alice.read();
		JSONObject content = new JSONObject(notice.content);
		assertEquals(27, content.getInt("type"));
		assertEquals(group.id, content.getLong("session_id"));
		// The notice goes to the group's chat and names the group as its session too.
		assertEquals(group.id, notice.chat_id);
		alice.close();
	}

	private static String line(String text) {
		// The count is compared as a string, so "1" means one system row with exactly this text.
		return column("SELECT count(*) FROM MSG WHERE is_sys=1 AND content=?", text);
	}

	@Test
	public void joiningLeavingRenamingAndDismissingReachTheOtherMembers() throws Exception {
		// Every change below reaches the app by push, so the connection must be up.
		rig.connect();
		ServerState.Group group = rig.group("Team", rig.friend(0), rig.me);
		String id = "" + group.id;
		ServerState.Account carol = rig.friend(2);
		// Carol's id is written into the query text, while the group id is bound.
		String carolRow = "SELECT count(*) FROM GROUP_TALK_CUST WHERE group_id=? AND cust_id=" + carol.custId;

		api(rig.servers, carol, "Chat/Chat/joinChat", "chatid", id);
		// Carol's stored member row appears once the join notice has been handled.
		waitFor(() -> "1".equals(column(carolRow, id)));
		waitFor(() -> "1".equals(line("Carol加入了群聊")));
		// The member count is 3 after the join: Alice, the user and Carol.
		assertEquals("3", column("SELECT has_count FROM GROUP_TALK WHERE group_id=?", id));
		// the line's own thread puts the group in the conversation list
		waitFor(() -> "Team".equals(column("SELECT chat_name FROM TOP_MSG WHERE chat_id=? AND chat_type=2", id)));

		// Alice, the manager, renames the group, and the app updates both the group and its
		// conversation row.
		api(rig.servers, rig.friend(0), "Chat/Chat/updateChat", "chatid", id, "chatname", "Crew");
		waitFor(() -> "Crew".equals(column("SELECT group_name FROM GROUP_TALK WHERE group_id=?", id)));
		waitFor(() -> "Crew".equals(column("SELECT chat_name FROM TOP_MSG WHERE chat_id=? AND chat_type=2", id)));

		api(rig.servers, carol, "Chat/Chat/quitChat", "chatid", id);
		waitFor(() -> "0".equals(column(carolRow, id)));
		waitFor(() -> "1".equals(line("Carol退出了群聊")));

		// Only the manager can dismiss, so the call is made as Alice; the line uses the new name.
		api(rig.servers, rig.friend(0), "Chat/Chat/deleteChat", "chatid", id);
		waitFor(() -> "0".equals(column("SELECT count(*) FROM GROUP_TALK_CUST WHERE group_id=?", id)));
		waitFor(() -> "1".equals(line("Crew已被群主解散")));
	}
}
