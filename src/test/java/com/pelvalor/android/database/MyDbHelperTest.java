/*
 * Tests the database managers against the database of user 10000. They check that rows are merged
 * by their keys rather than duplicated, that counts add up, and that the return values tell
 * inserts from updates.
 */
package com.pelvalor.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.pelvalor.android.entity.UserRequestEntity;
import com.pelvalor.android.protocol.QyxTopMsg;
import com.quavatro.yihengim.QYXApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyDbHelperTest {

	@Before
	public void setUp() {
		// Runs before each test, so every manager opens the database of user "10000".
		QYXApplication.saveLogin("10000", "token");
	}

	@Test
	public void conversationRowAddsUnreadCountsAndKeepsItsName() {
		TopListMsgManager top = new TopListMsgManager();
		QyxTopMsg first = new QyxTopMsg();
		first.chat_id = 7;
		first.chat_type = 1;
		first.chat_name = "peer";
		first.msg_count = 1;
		top.saveOrUpdate(first);
		QyxTopMsg second = new QyxTopMsg();
		second.chat_id = 7;
		second.chat_type = 1;
		second.content = "later";
		second.msg_count = 1;
		// Same chat_id and chat_type as the first save, so it updates the existing row rather than
		// adding one.
		top.saveOrUpdate(second);
		assertEquals(1, top.queryChat().size());
		// The unread counts add, 1 + 1 = 2, and the name left unset in the second save does not
		// replace "peer".
		assertEquals(2, top.queryChat().get(0).msg_count);
		assertEquals("peer", top.queryChat().get(0).chat_name);
		// Clearing sets the count to 0 and keeps the row.
		top.clearByMsg(7, 1);
		assertEquals(0, top.queryChat().get(0).msg_count);
		// Chat type 2 does not match the row saved with type 1, so the row stays.
		top.deleteByMsg(7, 2);
		assertEquals(1, top.queryChat().size());
	}

	@Test
	public void friendsMembersAndRequestsAreUpsertedByTheirKeys() {
		FriendEntity friend = new FriendEntity();
		friend.cust_id = "10001";
		friend.nick_name = "a";
		FriendDB.updateFriend(friend);
		friend.nick_name = "b";
		// The second save of the same cust_id returns 1 and leaves a single row.
		assertEquals(1, FriendDB.updateFriend(friend));
		assertEquals(1, FriendDB.getFriends().size());
		// Sets one named column for one cust_id; true reports that the update succeeded.
		assertTrue(FriendDB.updateFriend("10001", "nick_name", "c"));
		assertEquals("c", FriendDB.getFriend("10001").nick_name);
		FriendDB.deleteFriend("10001");
		assertNull(FriendDB.getFriend("10001"));

		GroupMemberManager members = new GroupMemberManager();
		GroupMemberEntity m = new GroupMemberEntity();
		m.group_id = 5;
		m.cust_id = 10001;
		members.insertFor(m);
		// Inserting the same group_id and cust_id twice still leaves one member row.
		members.insertFor(m);
		members.updateName("5", "10001", "x");
		assertEquals(1, members.queryAll(5).size());
		assertEquals("x", members.getSingleParticipant("5", "10001").nick_name);

		FriendsRequestManager requests = new FriendsRequestManager();
		UserRequestEntity r = new UserRequestEntity();
		r.from_cust_id = 10001;
		r.request_status = "created";
		// A new from_cust_id returns 1.
		assertEquals(1, requests.saveOrUpdate(r));
		r.request_status = "Accepted";
		// A second save for the same from_cust_id returns 0 and adds no row.
		assertEquals(0, requests.saveOrUpdate(r));
		assertEquals(1, requests.queryAll().size());
	}
}
