/*
 * Robolectric tests for the contacts and friend screens, run against the stub servers held by a
 * ScreenRig. Each test seeds accounts and friendships in ServerState, drives the screens, and
 * polls with waitFor until the asynchronous network work shows up. A second account, peer, stays
 * connected through a raw socket, so the notices the server pushes to the other side can be read
 * and checked. The server-side effects are also checked directly in the shared ServerState.
 */
package com.quavatro.yihengim.activity.contacts;

import static com.quavatro.yihengim.ScreenRig.click;
import static com.quavatro.yihengim.ScreenRig.type;
import static com.quavatro.yihengim.TestSupport.api;
import static com.quavatro.yihengim.TestSupport.waitFor;
import static com.quavatro.yihengim.activity.company.OrgFlow.back;
import static com.quavatro.yihengim.activity.company.OrgFlow.confirmDialog;
import static com.quavatro.yihengim.activity.company.OrgFlow.count;
import static com.quavatro.yihengim.activity.company.OrgFlow.next;
import static com.quavatro.yihengim.activity.company.OrgFlow.text;
import static com.quavatro.yihengim.activity.contacts.FriendFlow.notice;
import static com.quavatro.yihengim.activity.contacts.FriendFlow.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.entity.FriendEntity;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.RawClient;
import com.quavatro.yihengim.ScreenRig;
import com.quavatro.yihengim.TestSupport;
import com.quavatro.yihengim.activity.TabMenuActivity;
import com.quavatro.yihengim.activity.area.AreaActivity;
import com.quavatro.yihengim.activity.personl.UpdateSexActivity;
import com.quavatro.yihengim.activity.search.SearchPeopleActivity;
import com.quavatro.yihengim.activity.search.SearchResultListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerState;

/** Friends on the contacts tab, finding people, friend requests and notices, reports and cards. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {
	private ScreenRig rig;
	private ServerState state;
	private ServerState.Account me;
	/**
	 * A second account with its own socket, created fresh for each test.
	 */
	private ServerState.Account peer;
	private RawClient peerSocket;

	@Before
	public void setUp() throws Exception {
		rig = new ScreenRig();
		state = rig.servers.state;
		me = state.accountsByMobile.get(ServerState.DEMO_MOBILE);
		// Added with its mobile number, password and nickname. The nickname is what the lists and
		// detail screens are expected to show.
		peer = state.addAccount("13900000002", "secret2", "小王");
		// The peer gets a token before its socket is opened with that account.
		state.issueToken(peer);
		peerSocket = new RawClient(rig.servers.socket, peer);
		// Reads and discards the first message on the socket, so each later notice() call gets a
		// notice the tests trigger.
		peerSocket.read();
	}

	@After
	public void tearDown() throws Exception {
		// The peer socket is closed before the rig stops its servers.
		peerSocket.close();
		rig.stop();
	}

	/** The screen started as its callers start it, with these extras. */
	private <T extends Activity> T start(Class<T> type, Intent extras) {
		// setClass points the given intent at the screen, so the extras travel just as a caller
		// would send them.
		return Robolectric.buildActivity(type, extras.setClass(rig.app, type)).setup().get();
	}

	private ListView contacts(TabMenuActivity tabs) {
		// The contacts tab is clicked first, and the list is looked up only after that.
		click(tabs, R.id.tab_contacts);
		return (ListView) tabs.findViewById(R.id.user_listview);
	}

	@Test
	public void contactsTabListsMyFriendsGroupedByPinyinAndTheFilterNarrowsIt() throws Exception {
		// A Latin name and three Chinese names give three letter groups. The expected order is A:
		// Alice, L: 李四, Z: 张三 and 赵六, so 4 names plus 3 headers make 7 rows.
		String[] names = { "张三", "李四", "Alice", "赵六" };
		for (int i = 0; i < names.length; i++) {
			// Mobiles 13800000000 to 13800000003, each made a friend of the demo user on the
			// server.
			state.addFriends(me.custId, state.addAccount("1380000000" + i, "pw", names[i]).custId);
		}
		TabMenuActivity tabs = rig.tabs();
		ListView list = contacts(tabs);
		// The friends arrive asynchronously, so the test polls until the row count reaches 7.
		waitFor(() -> count(list) == 7);
		assertEquals(Arrays.asList("A", "Alice", "L", "李四", "Z", "张三", "赵六"), shown(list, R.id.my_groups_name));
		// The total counts people only, so it reads 4, not 7.
		assertEquals("共4位联系人", text(tabs.findViewById(R.id.total_contacts_tv)));

		// Typing "张" leaves only 张三 in the result list and hides the grouped list. A string that
		// matches no one shows the no-data text.
		type(tabs, R.id.search_edittext, "张");
		ListView found = (ListView) tabs.findViewById(R.id.search_result_listview);
		assertEquals(Arrays.asList("张三"), shown(found, R.id.my_groups_name));
		assertEquals(View.GONE, tabs.findViewById(R.id.scroll_view).getVisibility());
		type(tabs, R.id.search_edittext, "nobody");
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.no_data_text).getVisibility());
	}

	@Test
	public void aUserFoundByPhoneOpensTheirDetailAndAnUnknownNumberSaysSo() throws Exception {
		// Sex and area are set on the server account before the search, so the detail screen must
		// show the server's values.
		peer.sex = 1;
		peer.area = "广东-深圳";
		TestSupport.login(ServerState.DEMO_MOBILE, ServerState.DEMO_PASSWORD);
		SearchFriendsActivity search = start(SearchFriendsActivity.class, new Intent());
		type(search, R.id.search_phone_edit, peer.mobile);
		click(search, R.id.title_right_layout);
		// The search screen finishes once it has a result and starts the list of matches.
		waitFor(search::isFinishing);
		FriendsListActivity list = next(search, FriendsListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.listview);
		assertEquals(Arrays.asList("小王"), shown(rows, R.id.nameTv));
		rows.performItemClick(null, 0, 0);
		UserDetailActivity detail = next(list, UserDetailActivity.class);
		waitFor(() -> "小王".equals(text(detail.findViewById(R.id.user_detail_name))));
		assertEquals("广东-深圳", text(detail.findViewById(R.id.user_detail_area)));
		assertEquals("男", text(detail.findViewById(R.id.user_detail_sex)));
		// peer is not a friend in this test, so the detail offers a friend request and hides the
		// send-message button.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.apply_add_friends_btn).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.send_msg_btn).getVisibility());

		SearchFriendsActivity again = start(SearchFriendsActivity.class, new Intent());
		// No account has this mobile, so the search screen stays open with its no-data view, and
		// the loading view is hidden again.
		type(again, R.id.search_phone_edit, "13911112222");
		click(again, R.id.title_right_layout);
		waitFor(() -> again.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, again.findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void aSearchThatCannotReachTheServerStopsLoading() throws Exception {
		// The API base URL is redirected to port 1 on the loopback address, so the request fails.
		// The old value is restored in finally, so later tests reach the stub again.
		String api = System.getProperty("api.base.url");
		System.setProperty("api.base.url", "http://127.0.0.1:1/");
		try {
			SearchFriendsActivity search = start(SearchFriendsActivity.class, new Intent());
			type(search, R.id.search_phone_edit, peer.mobile);
			click(search, R.id.title_right_layout);
			// shown on the tap, gone with the failure
			waitFor(() -> search.findViewById(R.id.loading).getVisibility() == View.GONE);
			// A failed search keeps the screen open, and a toast starting with "network error"
			// reports the failure.
			assertFalse(search.isFinishing());
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("network error"));
		} finally {
			System.setProperty("api.base.url", api);
		}
	}

	@Test
	public void aFriendRequestFromTheDetailReachesTheOtherUserWhoseAcceptanceMakesUsFriends() throws Exception {
		TabMenuActivity tabs = rig.tabs();
		ListView list = contacts(tabs);
		// The cust_id extra is passed as a string.
		UserDetailActivity detail = start(UserDetailActivity.class, new Intent().putExtra("cust_id", "" + peer.custId));
		waitFor(() -> detail.findViewById(R.id.apply_add_friends_btn).getVisibility() == View.VISIBLE);
		click(detail, R.id.apply_add_friends_btn);
		// The toast confirms the request went out. Only then is the peer's socket read.
		waitFor(() -> "好友请求已发送".equals(ShadowToast.getTextOfLatestToast()));

		JSONObject request = notice(peerSocket);
		// Checks the notice type code and the sender fields the peer receives.
		assertEquals(8, request.getInt("type"));
		assertEquals(me.custId, request.getLong("from_cust_id"));
		assertEquals(me.nickname, request.getString("from_cust_name"));
		// The peer accepts through the API, quoting the notice_id from the notice it received.
		assertEquals(0, api(rig.servers, peer, "Cust/Friend/acceptFriend", "noticeid", "" + request.getLong("notice_id")).getInt("status"));
		// The local FriendDB row appears first, then the open contacts list picks up 小王.
		waitFor(() -> FriendDB.getFriend("" + peer.custId) != null);
		waitFor(() -> shown(list, R.id.my_groups_name).contains("小王"));
		assertTrue(state.friendsOf(peer.custId).contains(me.custId));
		// an accepted request leaves no new-friend badge
		assertEquals(View.GONE, tabs.findViewById(R.id.unread_request_count).getVisibility());
		assertEquals(View.GONE, tabs.findViewById(R.id.new_friends_count).getVisibility());
	}

	@Test
	public void aRequestLightsTheBadgesAndAcceptingItMakesUsFriendsOnBothSides() throws Exception {
		TabMenuActivity tabs = rig.tabs();
		ListView list = contacts(tabs);
		// The request comes from the peer's side through the API, so the demo user's screens learn
		// of it only through the server.
		assertEquals(0, api(rig.servers, peer, "Cust/Friend/applyFriend", "custid", "" + me.custId).getInt("status"));
		View badge = tabs.findViewById(R.id.new_friends_count);
		// Both the tab badge and the unread count read 1 for the single pending request.
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", text(badge));
		assertEquals("1", text(tabs.findViewById(R.id.unread_request_count)));

		click(tabs, R.id.new_friends_layout);
		// Opening the new-friends screen clears the badge at once, before the screen is even
		// built.
		assertEquals(View.GONE, badge.getVisibility());
		NewFriendsActivity requests = next(tabs, NewFriendsActivity.class);
		ListView rows = (ListView) requests.findViewById(R.id.listview);
		// A freshly built row for the first request, and the same again at 316. This way the
		// second row shows the state after accepting.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("小王", text(row.findViewById(R.id.request_name)));
		row.findViewById(R.id.add_friend).performClick();
		waitFor(() -> FriendDB.getFriend("" + peer.custId) != null);
		waitFor(() -> shown(list, R.id.my_groups_name).contains("小王"));
		View accepted = rows.getAdapter().getView(0, null, rows);
		assertEquals(View.VISIBLE, accepted.findViewById(R.id.added).getVisibility());
		assertEquals(View.GONE, accepted.findViewById(R.id.add_friend).getVisibility());

		assertTrue(state.friendsOf(me.custId).contains(peer.custId));
		assertTrue(state.friendsOf(peer.custId).contains(me.custId));
		// Accepting also pushes a notice to the peer, whose data carries the demo user's id as a
		// string.
		JSONObject acceptedNotice = notice(peerSocket);
		assertEquals(10, acceptedNotice.getInt("type"));
		assertEquals("" + me.custId, acceptedNotice.getJSONObject("data").getString("custid"));
	}

	@Test
	public void deletingAFriendTellsTheOtherSideAndBeingDeletedEmptiesTheList() throws Exception {
		ServerState.Account carol = state.addAccount("13900000005", "pw", "Carol");
		state.issueToken(carol);
		state.addFriends(me.custId, peer.custId);
		state.addFriends(me.custId, carol.custId);
		TabMenuActivity tabs = rig.tabs();
		ListView list = contacts(tabs);
		// Two friends give 4 rows: C, Carol, X, 小王. So position 3, clicked below, is peer.
		waitFor(() -> count(list) == 4);
		list.performItemClick(null, 3, 3);
		UserDetailActivity detail = next(tabs, UserDetailActivity.class);
		waitFor(() -> detail.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
		click(detail, R.id.delete_friend_layout);
		// Deleting asks for confirmation first, and the detail closes only after the confirm.
		confirmDialog();
		waitFor(detail::isFinishing);
		assertNull(FriendDB.getFriend("" + peer.custId));
		// The server now lists only Carol as the demo user's friend, and peer receives a deletion
		// notice naming the demo user.
		assertEquals(Arrays.asList(carol.custId), new ArrayList<Long>(state.friendsOf(me.custId)));
		JSONObject deleted = notice(peerSocket);
		assertEquals(30, deleted.getInt("type"));
		assertEquals(me.custId, deleted.getLong("from_cust_id"));

		// Carol removes the demo user from her side. The open list then drops to 0 rows, and the
		// local FriendDB ends up empty.
		assertEquals(0, api(rig.servers, carol, "Cust/Friend/deleteFriend", "custid", "" + me.custId).getInt("status"));
		waitFor(() -> count(list) == 0);
		assertTrue(FriendDB.getFriends().isEmpty());
	}

	@Test
	public void aFriendIsReportedFromTheirDetailAndAGroupAsItsDetailScreenAsks() throws Exception {
		state.addFriends(me.custId, peer.custId);
		TestSupport.login(ServerState.DEMO_MOBILE, ServerState.DEMO_PASSWORD);
		UserDetailActivity detail = start(UserDetailActivity.class, new Intent().putExtra("cust_id", "" + peer.custId));
		waitFor(() -> detail.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
		click(detail, R.id.report_friend_layout);
		ReportContactsOrGroupActivity report = next(detail, ReportContactsOrGroupActivity.class);
		// Picking the ad reason shows its check mark. The saved report below records it as spam
		// type 5, with type 1 for a user.
		click(report, R.id.ad_layout);
		assertEquals(View.VISIBLE, report.findViewById(R.id.ad_iv).getVisibility());
		type(report, R.id.editText, "发广告");
		click(report, R.id.title_right_layout);
		waitFor(report::isFinishing);
		ServerState.Report sent = state.reports.get(0);
		assertEquals(Arrays.asList(me.custId, 1L, peer.custId, 5L), Arrays.asList(sent.from, (long) sent.type, sent.toId, (long) sent.spamTypeId));
		assertEquals("发广告", sent.content);

		// Group 77 is given the demo user as its member before the group is reported. Its id goes
		// in as the to_cust_id string, with type 2.
		state.groupMembers.put(77L, new HashSet<Long>(Arrays.asList(me.custId)));
		ReportContactsOrGroupActivity group = start(ReportContactsOrGroupActivity.class,
				new Intent().putExtra("to_cust_id", "77").putExtra("type", 2));
		click(group, R.id.others_layout);
		type(group, R.id.editText, "诈骗");
		click(group, R.id.title_right_layout);
		waitFor(group::isFinishing);
		assertEquals(2, state.reports.get(1).type);
		assertEquals(77L, state.reports.get(1).toId);
	}

	@Test
	public void myOwnCardComesFirstAmongTheCardsToPick() throws Exception {
		state.addFriends(me.custId, peer.custId);
		rig.tabs();
		// Opening the tabs lets the friend reach the local FriendDB before the picker starts. This
		// yields 2 rows: the demo user's own card first, then peer.
		waitFor(() -> FriendDB.getFriend("" + peer.custId) != null);
		ChooseContactsActivity cards = start(ChooseContactsActivity.class, new Intent().putExtra("isChooseCrad", true));
		ListView rows = (ListView) cards.findViewById(R.id.pinnedListView);
		waitFor(() -> count(rows) == 2);
		assertEquals(View.GONE, cards.findViewById(R.id.choose_group_tv).getVisibility());
		rows.performItemClick(null, 0, 0);
		// Picking a row finishes the picker right away and returns the chosen card under
		// selectedUser.
		assertTrue(cards.isFinishing());
		FriendEntity card = (FriendEntity) shadowOf(cards).getResultIntent().getSerializableExtra("selectedUser");
		assertEquals("" + me.custId, card.cust_id);
		assertEquals(me.nickname, card.nick_name);
	}

	@Test
	public void peopleAreSearchedBySexAndAreaAndAResultOpensTheirDetail() throws Exception {
		// Three accounts that differ in sex and area. The search below picks the second sex option
		// and 广东-广州, and expects only 小王 among the results.
		peer.sex = 0;
		peer.area = "广东-深圳";
		ServerState.Account man = state.addAccount("13900000003", "pw", "小明");
		man.sex = 1;
		man.area = "广东-广州";
		ServerState.Account elsewhere = state.addAccount("13900000004", "pw", "小丽");
		elsewhere.sex = 0;
		elsewhere.area = "北京-北京";
		TestSupport.login(ServerState.DEMO_MOBILE, ServerState.DEMO_PASSWORD);
		SearchFriendsActivity addFriends = start(SearchFriendsActivity.class, new Intent());
		click(addFriends, R.id.search_people_tv);
		SearchPeopleActivity people = next(addFriends, SearchPeopleActivity.class);

		click(people, R.id.choose_sex_layout);
		UpdateSexActivity sex = next(people, UpdateSexActivity.class);
		ListView sexes = (ListView) sex.findViewById(R.id.listview);
		// The sex picker offers three options. Position 1 comes back to the search screen as "女"
		// once back() hands over the result.
		assertEquals(3, count(sexes));
		sexes.performItemClick(null, 1, 1);
		back(sex, people);
		assertEquals("女", text(people.findViewById(R.id.sex_tv)));

		click(people, R.id.choose_area_layout);
		AreaActivity area = next(people, AreaActivity.class);
		ListView areas = (ListView) area.findViewById(R.id.listview);
		// The row position is the index of 广东-广州 in the areas array, so the test follows the
		// array's order.
		areas.performItemClick(null, Arrays.asList(area.getResources().getStringArray(R.array.areas)).indexOf("广东-广州"), 0);
		back(area, people);
		assertEquals("广东-广州", text(people.findViewById(R.id.area_tv)));

		click(people, R.id.search_btn);
		SearchResultListActivity results = next(people, SearchResultListActivity.class);
		ListView found = (ListView) results.findViewById(R.id.discover_listview);
		waitFor(() -> !shown(found, R.id.nameTv).isEmpty());
		assertEquals(Arrays.asList("小王"), shown(found, R.id.nameTv));
		// ListView positions include header rows, so the first result sits at the header count.
		found.performItemClick(null, found.getHeaderViewsCount(), 0);
		UserDetailActivity detail = next(results, UserDetailActivity.class);
		assertEquals("" + peer.custId, detail.getIntent().getStringExtra("cust_id"));
	}

	@Test
	public void aPageOfPeopleThatFailedToLoadComesWithTheNextLoadMore() throws Exception {
		// Twelve extra accounts, with mobiles 13700000000 to 13700000011.
		for (int i = 0; i < 12; i++) state.addAccount(String.format("137%08d", i), "pw", "路人" + i);
		TestSupport.login(ServerState.DEMO_MOBILE, ServerState.DEMO_PASSWORD);
		String api = System.getProperty("api.base.url");
		System.setProperty("api.base.url", "http://127.0.0.1:1/");
		// The first page is loaded while the API address fails, so the list starts empty with
		// loading hidden. The address is restored only after that.
		SearchResultListActivity results = start(SearchResultListActivity.class, new Intent().putExtra("sex", 2).putExtra("area", ""));
		waitFor(() -> results.findViewById(R.id.loading).getVisibility() == View.GONE);
		System.setProperty("api.base.url", api);
		// Loading more on the empty list brings in the page that failed to load, so 12 names show.
		results.onLoadMore(); // a pull up on the list the failed first page left empty
		ListView found = (ListView) results.findViewById(R.id.discover_listview);
		waitFor(() -> shown(found, R.id.nameTv).size() == 12);
		// The last row of the adapter is the load-more footer, and its first child is the
		// clickable text.
		TextView more = (TextView) ((ViewGroup) found.getAdapter().getView(found.getAdapter().getCount() - 1, null, found)).getChildAt(0);
		System.setProperty("api.base.url", "http://127.0.0.1:1/");
		more.performClick();
		// A failed load-more puts the footer text back to the load_more string, so it can be
		// tapped again.
		waitFor(() -> text(more).equals(results.getString(R.string.load_more)));
		System.setProperty("api.base.url", api);
		more.performClick();
		// After the retry the list holds every account on the server: the demo user, peer and the
		// twelve added above.
		waitFor(() -> shown(found, R.id.nameTv).size() == state.accountsById.size());
	}
}
