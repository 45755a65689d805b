/*
 * Robolectric tests that drive the group screens against stub servers: making a group from the
 * friend picker, the detail screen as a member and as the manager, editing, the group picture,
 * adding, removing and handing over members, and the member picker for a mention. Each test builds
 * a fresh GroupRig, which signs in the demo user with three friends, and closes it afterwards. A
 * test acts on views directly and uses waitFor while background work runs. It then checks the stub
 * server's ServerState and the app's database through column. ServerState maps that server threads
 * also touch are read inside its monitor.
 */
package com.quavatro.yihengim.activity.group;

import static com.quavatro.yihengim.TestSupport.column;
import static com.quavatro.yihengim.TestSupport.waitFor;
import static com.quavatro.yihengim.activity.group.GroupRig.clickRow;
import static com.quavatro.yihengim.activity.group.GroupRig.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.contacts.ChooseContactsActivity;
import com.quavatro.yihengim.activity.personl.ClipImageActivity;
import com.quavatro.yihengim.activity.talk.MessageListActivity;
import com.quavatro.yihengim.choosemorepic.PhotoActivity;
import com.quavatro.yihengim.configuration.QYXIMConfiguration;
import com.quavatro.yihengim.entities.SelectedFriendEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerState;

@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
	/**
	 * Rebuilt before every test, so each test has its own servers, accounts and screens.
	 */
	private GroupRig rig;

	@Before
	public void setUp() throws Exception {
		rig = new GroupRig();
	}

	@After
	public void tearDown() throws Exception {
		// Closes the screens, then the push service or the servers; without it the next test's rig
		// would start while this one's servers still run.
		rig.close();
	}

	/** The friends' rows in the picker, once loaded. */
	private static AbsListView friendList(Activity picker) throws Exception {
		AbsListView list = (AbsListView) picker.findViewById(R.id.pinnedListView);
		// The wait ends only when exactly the rig's three friends are listed, so it also proves
		// the picker loaded them all.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		return list;
	}

	@Test
	public void createsAGroupFromPickedFriends() throws Exception {
		// An empty intent carries no group_id or talkId, so confirming makes a new group.
		AddGroupMemberActivity picker = rig.start(AddGroupMemberActivity.class, new Intent());
		AbsListView list = friendList(picker);
		// Rows follow the rig's friend order: row 0 is Alice and row 2 is Carol, so the title
		// shows a count of 2.
		clickRow(list, 0);
		clickRow(list, 2);
		assertEquals("确定(2)", ((TextView) picker.findViewById(R.id.title_right_tv)).getText().toString());
		picker.findViewById(R.id.title_right_layout).performClick();

		// chatType "2" opens a group chat; the next test shows "1" for a one-to-one chat.
		Intent chat = GroupRig.started(picker, MessageListActivity.class);
		assertEquals("2", chat.getStringExtra("chatType"));
		ServerState.Group group = rig.state.groups.get(Long.valueOf(chat.getStringExtra("chat_id")));
		// The new group's name joins the picked nicknames with commas in pick order.
		assertEquals("Alice,Carol", group.name);
		// The demo user comes first, and GroupRig.group treats the first account as the manager.
		assertEquals(GroupRig.ids(rig.me, rig.friend(0), rig.friend(2)), rig.members(group));
		// The same name is also stored in the app's GROUP_TALK table.
		assertEquals("Alice,Carol", column("SELECT group_name FROM GROUP_TALK WHERE group_id=?", "" + group.id));
	}

	@Test
	public void oneFriendPickedOpensTheOneToOneChat() throws Exception {
		AddGroupMemberActivity picker = rig.start(AddGroupMemberActivity.class, new Intent());
		// Only Bob is picked, so confirming opens a plain chat with him instead of making a group.
		clickRow(friendList(picker), 1);
		picker.findViewById(R.id.title_right_layout).performClick();

		Intent chat = GroupRig.started(picker, MessageListActivity.class);
		assertEquals("1", chat.getStringExtra("chatType"));
		assertEquals("" + rig.friend(1).custId, chat.getStringExtra("chat_id"));
		// No group is made on the server at all.
		assertEquals(0, rig.state.groups.size());
	}

	@Test
	public void aFailedGroupWithTheChatPartnerLeavesThePicksAsTheyWere() throws Exception {
		// With the API server stopped, every request the pickers make fails.
		rig.servers.api.stop();
		for (Class<? extends Activity> type : Arrays.asList(AddGroupMemberActivity.class, ChooseContactsActivity.class)) {
			// talkId is Alice's id, as from a one-to-one chat with her, so picking Bob asks for a
			// group of three.
			Activity picker = rig.start(type, new Intent().putExtra("talkId", "" + rig.friend(0).custId));
			AbsListView list = friendList(picker);
			clickRow(list, 1);
			picker.findViewById(R.id.title_right_layout).performClick();
			// The confirm row is enabled again once the failed call returns; the test waits for
			// that before checking.
			waitFor(() -> picker.findViewById(R.id.title_right_layout).isEnabled());
			assertEquals(View.GONE, picker.findViewById(R.id.loading).getVisibility());
			// A second click on Bob unpicks him; the empty strip and the count-less title below
			// show he had been picked once and the failure left him picked.
			clickRow(list, 1);
			assertEquals(0, ((ViewGroup) picker.findViewById(R.id.selected_users)).getChildCount());
			assertEquals("确定", text(picker, R.id.title_right_tv));
		}
	}

	@Test
	public void aNameTypedWhileTheFriendsLoadFiltersThem() throws Exception {
		for (Class<? extends Activity> type : Arrays.asList(AddGroupMemberActivity.class, ChooseContactsActivity.class)) {
			CountDownLatch loaded = new CountDownLatch(1);
			// This task holds the app's single-thread executor until the latch opens, so the
			// friend load queued behind it can only run after the name is typed.
			QYXIMConfiguration.singleThreadExecutor.execute(() -> { try { loaded.await(); } catch (InterruptedException e) { } });
			Activity picker = rig.start(type, new Intent());
			((TextView) picker.findViewById(R.id.search_et)).setText("bo");
			// Lets the held task end, and with it the load that sees the typed filter.
			loaded.countDown();
			AbsListView list = (AbsListView) picker.findViewById(R.id.pinnedListView);
			waitFor(() -> list.getAdapter() != null);
			assertEquals(View.VISIBLE, list.getVisibility());
			// "bo" matches "Bob" despite the case, and it is the only match of the three.
			assertEquals("Bob", ((SelectedFriendEntity) list.getAdapter().getItem(0)).friend.nick_name);
			assertEquals(1, list.getAdapter().getCount());
		}
	}

	@Test
	public void aCreatedGroupShowsAsJoinedWhenTheServerCannotBeReached() throws Exception {
		AddGroupMemberActivity picker = rig.start(AddGroupMemberActivity.class, new Intent());
		AbsListView list = friendList(picker);
		// Alice and Bob are picked, so the new group is named "Alice,Bob".
		clickRow(list, 0);
		clickRow(list, 1);
		picker.findViewById(R.id.title_right_layout).performClick();
		String chatId = GroupRig.started(picker, MessageListActivity.class).getStringExtra("chat_id");
		// The server goes away after the group exists, so the detail has only the stored group to
		// show.
		rig.servers.api.stop();
		Bundle bu = new Bundle();
		bu.putString("to_id", chatId);
		GroupDetailActivity detail = rig.start(GroupDetailActivity.class, new Intent().putExtras(bu));
		// The scroll view turns visible once the detail has loaded.
		waitFor(() -> detail.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
		assertEquals("Alice,Bob", text(detail, R.id.talk_detail_name));
		// no members stored yet: the manager's "add" and "delete" cells
		assertEquals(2, grid(detail).getAdapter().getCount());
		// The send button shows because the user counts as a member.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.send_msg_btn).getVisibility());
	}

	@Test
	public void detailOfADismissedGroupSaysSoAndCloses() throws Exception {
		Bundle bu = new Bundle();
		// 999 names a group the stub server has no record of.
		bu.putString("to_id", "999");
		GroupDetailActivity detail = rig.start(GroupDetailActivity.class, new Intent().putExtras(bu));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("此群已解散", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-looper work the dialog's button posted, so the finish happens before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(true, detail.isFinishing());
	}

	@Test
	public void failedCallsHideTheLoadingViewAndKeepTheScreen() throws Exception {
		// adding to a group dismissed meanwhile
		AddGroupMemberActivity picker = rig.start(AddGroupMemberActivity.class, new Intent().putExtra("group_id", "999"));
		// Picks Alice for a group the server no longer has.
		clickRow(friendList(picker), 0);
		picker.findViewById(R.id.title_right_layout).performClick();
		waitFor(() -> picker.findViewById(R.id.title_right_layout).isEnabled());
		assertEquals("此群已解散", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, picker.findViewById(R.id.loading).getVisibility());
		// The picker stays open, so the user can retry or back out.
		assertEquals(false, picker.isFinishing());
		ChooseContactsActivity contacts = rig.start(ChooseContactsActivity.class, new Intent().putExtra("group_id", "999"));
		clickRow(friendList(contacts), 0);
		contacts.findViewById(R.id.title_right_layout).performClick();
		waitFor(() -> contacts.findViewById(R.id.title_right_layout).isEnabled());
		assertEquals(View.GONE, contacts.findViewById(R.id.loading).getVisibility());
		// quitting without the server
		GroupDetailActivity detail = rig.detail(rig.group("Team", rig.friend(0), rig.me));
		// The server is stopped only after the detail has loaded, so just the quit call fails.
		rig.servers.api.stop();
		detail.findViewById(R.id.talk_detail_exit_layout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> detail.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertEquals(false, detail.isFinishing());
	}

	@Test
	public void listsMyGroupsAndOpensOne() throws Exception {
		// The user belongs to Team and Trip but not Others, so the list shows two rows.
		rig.group("Team", rig.me, rig.friend(0));
		ServerState.Group mine = rig.group("Trip", rig.friend(1), rig.me);
		rig.group("Others", rig.friend(2), rig.friend(0));
		MyGroupsActivity groups = rig.start(MyGroupsActivity.class, new Intent());
		AbsListView list = (AbsListView) groups.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Row 1 is Trip, the second of the user's groups in the order they were made.
		View row = clickRow(list, 1);
		assertEquals("Trip", ((TextView) row.findViewById(R.id.my_groups_name)).getText().toString());

		Intent chat = GroupRig.started(groups, MessageListActivity.class);
		assertEquals("" + mine.id, chat.getStringExtra("chat_id"));
		assertEquals("2", chat.getStringExtra("chatType"));
		// the group's detail is fetched for the chat
		String creator = "SELECT creator_cust_id FROM GROUP_TALK WHERE group_id=" + mine.id;
		waitFor(() -> ("" + rig.friend(1).custId).equals(column(creator)));
	}

	@Test
	public void detailShowsNameIntroAndMembers() throws Exception {
		// Alice is the manager and the demo user the second member.
		ServerState.Group group = rig.group("Team", rig.friend(0), rig.me, rig.friend(1));
		group.introduce = "weekly sync";
		GroupDetailActivity detail = rig.detail(group);
		assertEquals("Team", text(detail, R.id.talk_detail_name));
		assertEquals("weekly sync", text(detail, R.id.talk_detail_introduce_tv));
		assertEquals("全部成员(3)", text(detail, R.id.talk_detail_max_count));
		AbsListView grid = (AbsListView) detail.findViewById(R.id.participants);
		// a member (not the manager): three members and the "add" cell
		assertEquals(4, grid.getAdapter().getCount());
		// Cells follow the server's member order, and the demo user shows under the account's own
		// name.
		String[] names = { "Alice", "体验账号", "Bob" };
		for (int i = 0; i < 3; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			assertEquals(names[i], ((TextView) cell.findViewById(R.id.participant_name)).getText().toString());
		}
		// only the manager edits the name
		detail.findViewById(R.id.group_name_layout).performClick();
		assertEquals("只有群主可以修改群名称", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No editor opens for a member, only the dialog.
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
		// one who joined since: the member list counts and finds him once the server's list is in
		synchronized (rig.state) {
			// Carol joins on the server only; the app's stored list still holds three.
			rig.state.groupMembers.get(group.id).add(rig.friend(2).custId);
		}
		detail.findViewById(R.id.talk_detail_max_layout).performClick();
		GroupMemberActivity members = rig.startChild(detail, GroupMemberActivity.class);
		// The title reaches 4 only once the server's list has replaced the stored one.
		waitFor(() -> "群成员(4)".equals(text(members, R.id.title_textview)));
		((TextView) members.findViewById(R.id.search_et)).setText("Carol");
		assertEquals(View.VISIBLE, members.findViewById(R.id.listView).getVisibility());
		assertEquals(1, ((AbsListView) members.findViewById(R.id.listView)).getAdapter().getCount());
	}

	/** Taps the detail's row, types the text into the editor it opens and saves it. */
	private void edit(GroupDetailActivity detail, int row, String oldText, String text) throws Exception {
		// The row opens the editor as a child of the detail, which startChild picks up.
		detail.findViewById(row).performClick();
		EditGroupInfoActivity editor = rig.startChild(detail, EditGroupInfoActivity.class);
		TextView field = (TextView) editor.findViewById(R.id.edit_info_et);
		// The editor opens with the current value, empty when none is set.
		assertEquals(oldText, field.getText().toString());
		field.setText(text);
		editor.findViewById(R.id.title_right_layout).performClick();
		// Hands the editor's result back to the detail, which updates the row the caller checks.
		rig.returnResult(editor, detail);
	}

	@Test
	public void managerEditsNameIntroAndHisNicknameInTheGroup() throws Exception {
		// The demo user is the manager, so every row opens an editor.
		ServerState.Group group = rig.group("Team", rig.me, rig.friend(0));
		GroupDetailActivity detail = rig.detail(group);
		edit(detail, R.id.group_name_layout, "Team", "Dream team");
		assertEquals("Dream team", group.name);
		assertEquals("Dream team", text(detail, R.id.talk_detail_name));
		edit(detail, R.id.talk_detail_introduce_layout, "", "We ship");
		assertEquals("We ship", group.introduce);
		assertEquals("We ship", text(detail, R.id.talk_detail_introduce_tv));
		edit(detail, R.id.my_name_in_the_group_layout, "", "Boss");
		assertEquals("Boss", group.nicknames.get(rig.me.custId));
		// The nickname reaches GROUP_TALK_CUST after the screen updates, so this waits.
		waitFor(() -> "Boss".equals(column("SELECT nick_name FROM GROUP_TALK_CUST WHERE cust_id=?", "" + rig.me.custId)));
		assertEquals("Boss", text(detail, R.id.my_name));
	}

	@Test
	public void managerUploadsTheGroupPicture() throws Exception {
		ServerState.Group group = rig.group("Team", rig.me, rig.friend(0));
		GroupDetailActivity detail = rig.detail(group);
		detail.findViewById(R.id.talk_detail_update_avatar_layout).performClick();
		// The dialog's second button picks from the gallery, which the PhotoActivity check below
		// confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_second).performClick();
		// the gallery gives back one picture
		File picked = File.createTempFile("picked", ".jpg");
		FileOutputStream out = new FileOutputStream(picked);
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
		// PhotoItem takes the path, the file name and the size in bytes as a string.
		photos.add(new PhotoItem(picked.getPath(), picked.getName(), "" + picked.length()));
		Intent gallery = GroupRig.started(detail, PhotoActivity.class);
		// Only one picture may be chosen for the group picture.
		assertEquals(1, gallery.getIntExtra("max_select_count", 0));
		// Feeds the gallery's result to the detail as if the user picked the photo.
		shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("gl_arr", photos));

		// The detail then opens the crop screen for the picture.
		ClipImageActivity clip = rig.startChild(detail, ClipImageActivity.class);
		clip.findViewById(R.id.title_right_layout).performClick();
		rig.returnResult(clip, detail);
		// The loading view hides once the upload call returns.
		waitFor(() -> detail.findViewById(R.id.loading).getVisibility() == View.GONE);
		synchronized (rig.state) {
			// The server keeps the upload under a key that ends with the group's id.
			assertEquals(true, rig.state.files.containsKey("avatar:2:" + group.id));
		}
	}

	private static AbsListView grid(GroupDetailActivity detail) {
		// The member grid: member cells first, then "add", then "delete" for the manager.
		return (AbsListView) detail.findViewById(R.id.participants);
	}

	@Test
	public void addsFriendsToTheGroupFromItsDetail() throws Exception {
		ServerState.Group group = rig.group("Team", rig.me, rig.friend(0));
		GroupDetailActivity detail = rig.detail(group);
		// the manager's cells: two members, "add", "delete"
		assertEquals(4, grid(detail).getAdapter().getCount());
		// With two members, cell 2 is "add".
		clickRow(grid(detail), 2);
		AddGroupMemberActivity picker = rig.startChild(detail, AddGroupMemberActivity.class);
		AbsListView list = friendList(picker);
		clickRow(list, 0); // Alice is in already: not picked
		// Bob is the only new pick, so the group gains just him.
		clickRow(list, 1);
		picker.findViewById(R.id.title_right_layout).performClick();
		rig.returnResult(picker, detail);
		assertEquals(GroupRig.ids(rig.me, rig.friend(0), rig.friend(1)), rig.members(group));
		// Three members plus "add" and "delete" make five cells.
		waitFor(() -> grid(detail).getAdapter().getCount() == 5);
	}

	@Test
	public void managerRemovesMembers() throws Exception {
		ServerState.Group group = rig.group("Team", rig.me, rig.friend(0), rig.friend(1), rig.friend(2));
		GroupDetailActivity detail = rig.detail(group);
		// Four members fill cells 0 to 3, "add" is cell 4, so cell 5 is "delete".
		clickRow(grid(detail), 5);
		DeleteGroupMemberActivity remover = rig.startChild(detail, DeleteGroupMemberActivity.class);
		AbsListView list = (AbsListView) remover.findViewById(R.id.pinnedListView);
		assertEquals(3, list.getAdapter().getCount()); // the manager is not offered
		// The rows list the others in member order, so rows 0 and 2 are Alice and Carol.
		clickRow(list, 0);
		clickRow(list, 2);
		remover.findViewById(R.id.title_right_layout).performClick();
		rig.returnResult(remover, detail);
		assertEquals(GroupRig.ids(rig.me, rig.friend(1)), rig.members(group));
		// Two members plus "add" and "delete" leave four cells.
		waitFor(() -> grid(detail).getAdapter().getCount() == 4);
		// Bob's stored row is kept, while the removed members go.
		assertEquals("1", column("SELECT count(*) FROM GROUP_TALK_CUST WHERE group_id=? AND cust_id=?",
				"" + group.id, "" + rig.friend(1).custId));
	}

	@Test
	public void managerHandsTheGroupToAnotherMember() throws Exception {
		ServerState.Group group = rig.group("Team", rig.me, rig.friend(0), rig.friend(1));
		GroupDetailActivity detail = rig.detail(group);
		// The transfer row opens the member list for choosing the new manager.
		detail.findViewById(R.id.transfer_group_layout).performClick();
		GroupMemberActivity members;
		ListAdapter stored;
		// the stored members show first (the server held back), then the server's: both without the manager
		synchronized (rig.state) {
			members = rig.startChild(detail, GroupMemberActivity.class);
			// This adapter was built before the server's answer; the wait below checks that a new
			// one later replaces it.
			stored = ((AbsListView) members.findViewById(R.id.listView)).getAdapter();
		}
		AbsListView list = (AbsListView) members.findViewById(R.id.listView);
		assertEquals(2, stored.getCount());
		waitFor(() -> list.getAdapter() != stored);
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) assertNotEquals(rig.me.custId, ((GroupMemberEntity) list.getAdapter().getItem(i)).cust_id);
		// The server's order isn't assumed, so Bob's position is searched for.
		int bob = 0;
		while (((GroupMemberEntity) list.getAdapter().getItem(bob)).cust_id != rig.friend(1).custId) bob++;
		clickRow(list, bob);
		// Confirms the handover in the dialog that the click opens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		rig.returnResult(members, detail);
		assertEquals((Long) rig.friend(1).custId, rig.state.groupManagers.get(group.id));
		// The detail closes, since the user is no longer its manager.
		assertEquals(true, detail.isFinishing());
	}

	@Test
	public void typingAtInTheGroupChatPicksAMemberToMention() throws Exception {
		ServerState.Group group = rig.group("Team", rig.friend(0), rig.me, rig.friend(1));
		GroupTalkEntity stored = new GroupTalkEntity(); // as the group list stores it
		stored.group_id = group.id;
		stored.group_name = group.name;
		// The chat looks the group up in the app's store, so it is stored first.
		new GroupTalkDbManager().insertFor(stored);
		Bundle bu = new Bundle();
		bu.putString("chat_id", "" + group.id);
		bu.putString("chatType", "2");
		MessageListActivity chat = rig.start(MessageListActivity.class, new Intent().putExtras(bu));
		TextView input = (TextView) chat.findViewById(R.id.editText);
		// The text ending in "@" makes the chat open the member picker.
		input.setText("hi @");
		GroupMemberActivity members = rig.startChild(chat, GroupMemberActivity.class);
		AbsListView list = (AbsListView) members.findViewById(R.id.listView);
		// All three members are offered, the user included.
		waitFor(() -> list.getAdapter().getCount() == 3);
		clickRow(list, 2);
		rig.returnResult(members, chat);
		// The picked nickname follows the "@", with a space after it.
		assertEquals("hi @Bob ", input.getText().toString());
	}
}
