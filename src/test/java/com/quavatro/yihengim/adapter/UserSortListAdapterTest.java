/*
 * Checks how the adapter flattens letters and their friends into one list. Each letter, in the
 * order given, adds a header row and then one row for each of its friends. Header rows show the
 * letter in upper case and hold no friend, so getFriendsHashMapItem returns null for them.
 */
package com.quavatro.yihengim.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvalor.android.entity.FriendEntity;
import com.quavatro.yihengim.QYXApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSortListAdapterTest {
	private static ArrayList<FriendEntity> friends(String... names) {
		ArrayList<FriendEntity> list = new ArrayList<FriendEntity>();
		for (String name : names) {
			FriendEntity friend = new FriendEntity();
			// Ids are the names' hash codes as text.
			friend.cust_id = "" + name.hashCode();
			friend.nick_name = name;
			list.add(friend);
		}
		return list;
	}

	@Test
	public void eachPinyinLetterHeadsItsFriendsAndIsNoFriend() {
		UserSortListAdapter adapter = new UserSortListAdapter();
		assertEquals(0, adapter.getCount());
		HashMap<String, ArrayList<FriendEntity>> byLetter = new HashMap<String, ArrayList<FriendEntity>>();
		byLetter.put("l", friends("李雷"));
		byLetter.put("w", friends("王五", "魏六"));
		adapter.setData(new ArrayList<String>(Arrays.asList("l", "w")), byLetter);

		// Two letters and three friends make 5 rows: row 0 is L, row 1 its friend, row 2 is W, and
		// rows 3 and 4 are its two friends.
		assertEquals(5, adapter.getCount());
		FrameLayout parent = new FrameLayout(QYXApplication.getAppContext());
		assertNull(adapter.getFriendsHashMapItem(0));
		assertEquals("L", ((TextView) adapter.getView(0, null, parent)).getText().toString());
		assertEquals("李雷", adapter.getFriendsHashMapItem(1).nick_name);
		assertNull(adapter.getFriendsHashMapItem(2));
		assertEquals("W", ((TextView) adapter.getView(2, null, parent)).getText().toString());
		assertEquals("王五", adapter.getFriendsHashMapItem(3).nick_name);
		assertEquals("魏六", adapter.getFriendsHashMapItem(4).nick_name);
	}
}
