/*
 * Robolectric tests of joining a group: a request reaching the manager, who accepts it, finding a
 * group by name from the contacts tab's menu, loading more results before any search, and joining
 * from a scanned code. Each test uses a fresh GroupRig. Tests that wait for pushes from the server
 * call connect first, so the app is online before the server acts. Other users' requests go
 * straight to the stub API as those accounts through the api helper.
 */
package com.quavatro.yihengim.activity.group;

import static com.quavatro.yihengim.TestSupport.api;
import static com.quavatro.yihengim.TestSupport.column;
import static com.quavatro.yihengim.TestSupport.waitFor;
import static com.quavatro.yihengim.activity.group.GroupRig.clickRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.TextView;

import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.TabMenuActivity;
import com.quavatro.yihengim.activity.personl.QRCodeActivityTest;
import com.quavatro.yihengim.activity.talk.MessageListActivity;
import com.quavatro.yihengim.activity.talk.TalkApplyFriendsListActivity;
import com.yiheng.oa.zxing.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ServerState;

/** Joining a group: asking its manager, finding it by name, scanning its code. */
@RunWith(RobolectricTestRunner.class)
public class GroupJoinTest {
	private GroupRig rig;

	@Before
	public void setUp() throws Exception {
		rig = new GroupRig();
	}

	@After
	public void tearDown() throws Exception {
		rig.close();
	}

	@Test
	public void joinRequestReachesTheManagerWhoAcceptsIt() throws Exception {
		// The join request comes to the manager over the push connection, so it must be up first.
		rig.connect();
		ServerState.Group group = rig.group("Team", rig.me, rig.friend(0));
		GroupDetailActivity detail = rig.detail(group);
		// The manager sees the management rows that plain members don't.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.group_manager_layout).getVisibility());
		// Bob asks to join through the API; a status of 0 is the expected answer.
		assertEquals(0, api(rig.servers, rig.friend(1), "Chat/Chat/applyJoinChat", "chatid", "" + group.id).getInt("status"));
		// The pushed request is stored as a SYSTEM_INFO row, and the count then rises.
		waitFor(() -> column("SELECT content_json FROM SYSTEM_INFO WHERE msg_type=25") != null);
		assertEquals("1", column("SELECT request_count FROM GROUP_TALK WHERE group_id=?", "" + group.id));

		detail.findViewById(R.id.audit_new_members_layout).performClick();
		TalkApplyFriendsListActivity requests = rig.startChild(detail, TalkApplyFriendsListActivity.class);
		AbsListView list = (AbsListView) requests.findViewById(R.id.listview);
		// Asks the adapter for the row directly, so no layout is needed.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Bob", ((TextView) row.findViewById(R.id.request_name)).getText().toString());
		row.findViewById(R.id.add_friend).performClick();
		// The row is built again from the adapter, because the accept updates the data behind it.
		waitFor(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.added).getVisibility() == View.VISIBLE);
		// Bob is added after the existing members.
		assertEquals(GroupRig.ids(rig.me, rig.friend(0), rig.friend(1)), rig.members(group));
	}

	@Test
	public void findsAGroupByNameFromTheContactsMenuAndAsksToJoin() throws Exception {
		// Dev team and QA Team match "team", Sales doesn't, and only Dev team has the user.
		rig.group("Dev team", rig.me, rig.friend(0));
		ServerState.Group other = rig.group("QA Team", rig.friend(1), rig.friend(2));
		rig.group("Sales", rig.friend(1));
		QYXApplication.setIsLogoutConfig(false);
		TabMenuActivity tabs = rig.start(TabMenuActivity.class, new Intent());
		tabs.findViewById(R.id.tab_contacts).performClick();
		// Runs the posted work of the tab switch before looking for the contacts view.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = (ViewGroup) tabs.findViewById(R.id.tab_content);
		View contacts = content.getChildAt(1); // after the conversations tab's
		contacts.findViewById(R.id.title_right_iv_layout).performClick();
		ViewGroup menu = (ViewGroup) shadowOf(rig.app).getLatestPopupWindow().getContentView();
		menu.getChildAt(2).performClick();
		// The label is checked after the click, since the popup's views stay readable.
		assertEquals("查找群", ((TextView) ((ViewGroup) menu.getChildAt(2)).getChildAt(1)).getText().toString());

		SearchGroupsActivity search = rig.startChild(tabs, SearchGroupsActivity.class);
		TextView keyword = (TextView) search.findViewById(R.id.searchEt);
		keyword.setText("team");
		// The search runs on the keyboard's search action, not as the user types.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AbsListView list = (AbsListView) search.findViewById(R.id.discover_listview);
		// More than two rows means the header and both matching groups are in.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// the header row first, then the groups: the user's own marked as joined
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Dev team", ((TextView) row.findViewById(R.id.my_groups_name)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.join_status).getVisibility());
		row = list.getAdapter().getView(2, null, list);
		// QA Team has two members, shown as the first number.
		assertEquals("2/100", ((TextView) row.findViewById(R.id.group_size)).getText().toString());
		// INVISIBLE, not GONE, for a group the user hasn't joined.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.join_status).getVisibility());
		clickRow(list, 2);

		GroupDetailActivity detail = rig.startChild(search, GroupDetailActivity.class);
		waitFor(() -> detail.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
		assertEquals("QA Team", ((TextView) detail.findViewById(R.id.talk_detail_name)).getText().toString());
		View apply = detail.findViewById(R.id.talk_detail_apply_join_btn);
		// The apply button is shown only to someone outside the group.
		assertEquals(View.VISIBLE, apply.getVisibility());
		apply.performClick();
		// The server's request map is read inside its monitor, looking for this group and this
		// user.
		waitFor(() -> {
			synchronized (rig.state) {
				for (long[] request : rig.state.joinRequests.values()) {
					if (request[0] == other.id && request[1] == rig.me.custId) return true;
				}
				return false;
			}
		});
		// Applying only records a request, so the group still has its two members.
		assertEquals(2, rig.members(other).size());
	}

	@Test
	public void pullingForMoreBeforeASearchListsWhatItFinds() throws Exception {
		// Thirteen groups fill more than a page; the expected second page's single group implies
		// twelve on the first.
		for (int i = 0; i < 13; i++) rig.group("Team " + i, rig.friend(0));
		SearchGroupsActivity search = rig.start(SearchGroupsActivity.class, new Intent());
		AbsListView list = (AbsListView) search.findViewById(R.id.discover_listview);
		long t = SystemClock.uptimeMillis();
		// A drag up the list from y 300 to 100, which asks for more rows.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 100, 0));
		waitFor(() -> list.getAdapter() != null);
		// the header, the second page's one group, the footer
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void joinsAGroupFromItsQrCode() throws Exception {
		// The join notice comes over the push connection, so it must be up first.
		rig.connect();
		ServerState.Group group = rig.group("Hiking", rig.friend(0), rig.friend(1));
		// The code's text carries the group's id as cust_id and its name as cust_name.
		String text = QRCodeActivityTest.scan(new Intent().putExtra("cust_id", "" + group.id).putExtra("cust_name", group.name));
		CaptureActivity capture = rig.start(CaptureActivity.class, new Intent());
		// Hands the text to the capture screen as if the camera had just decoded it.
		capture.handleDecode(text);

		NotJoinGroupActivity join = rig.startChild(capture, NotJoinGroupActivity.class);
		assertEquals("Hiking", ((TextView) join.findViewById(R.id.name_tv)).getText().toString());
		join.findViewById(R.id.apply_join_group_btn).performClick();
		Intent chat = GroupRig.started(join, MessageListActivity.class);
		assertEquals("" + group.id, chat.getStringExtra("chat_id"));
		// Joining from the code adds the user at once, after the two members.
		assertEquals(GroupRig.ids(rig.friend(0), rig.friend(1), rig.me), rig.members(group));
		// the join notice tells the user's own app of the group too
		waitFor(() -> "Hiking".equals(column("SELECT group_name FROM GROUP_TALK WHERE group_id=?", "" + group.id)));
	}
}
