/*
 * Sets up what the group tests share: stub servers, the demo user signed in and three friends,
 * Alice, Bob and Carol. Each friend is added to the server with a token and stored in FriendDB, so
 * friend(i) lines up with the picker rows. Screens supplies app, start, startChild, returnResult
 * and closeScreens. connect binds the push service only when a test asks for it, and close stops
 * it or the plain servers accordingly. The ServerState maps are read inside its monitor because
 * server threads change them.
 */
package com.quavatro.yihengim.activity.group;

import static com.quavatro.yihengim.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.entity.FriendEntity;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.ScreenRig;
import com.quavatro.yihengim.Screens;
import com.quavatro.yihengim.TestSupport;
import com.quavatro.yihengim.activity.PushServiceConn;
import com.quavatro.yihengim.service.PushService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ServerState;
import stubserver.StubServers;

/**
 * The demo user signed in, with three friends on the server and in FriendDB as the app holds them;
 * screens opened the way their callers open them; the push connection when a test asks for it.
 */
public class GroupRig extends Screens {
	public final StubServers servers;
	/**
	 * Server threads change these maps, so reads are taken inside its monitor.
	 */
	public final ServerState state;
	public final ServerState.Account me;
	/**
	 * Kept in creation order, so friend(0), friend(1) and friend(2) are Alice, Bob and Carol.
	 */
	public final List<ServerState.Account> friends = new ArrayList<ServerState.Account>();
	/**
	 * Set only by connect; close uses it to choose how to shut down.
	 */
	private PushService service;

	public GroupRig() throws Exception {
		servers = StubServers.start();
		state = servers.state;
		me = state.accountsByMobile.get(ServerState.DEMO_MOBILE);
		// The demo user signs in before any friend exists.
		TestSupport.login(ServerState.DEMO_MOBILE, ServerState.DEMO_PASSWORD);
		for (String name : new String[] { "Alice", "Bob", "Carol" }) {
			// Each friend's number ends in its index, so Bob's is 13900000001.
			ServerState.Account a = state.addAccount("1390000000" + friends.size(), "pw", name);
			// A token lets the api helper act as that friend.
			state.issueToken(a);
			FriendEntity f = new FriendEntity();
			f.cust_id = String.valueOf(a.custId);
			f.nick_name = name;
			// Stores the friend in the app's own friend table, as the app holds its friends.
			FriendDB.updateFriend(f);
			friends.add(a);
		}
	}

	public ServerState.Account friend(int i) {
		return friends.get(i);
	}

	/** A group on the server: the first account is its manager. */
	public ServerState.Group group(String name, ServerState.Account... members) {
		List<Long> ids = new ArrayList<Long>();
		// The order is kept, and the server treats the first account as the manager.
		for (ServerState.Account a : members) ids.add(a.custId);
		return state.addGroup(name, ids);
	}

	public List<Long> members(ServerState.Group g) {
		synchronized (state) {
			// A copy is returned so callers can compare it outside the lock; null means the server
			// has no such group.
			return state.groupMembers.containsKey(g.id) ? new ArrayList<Long>(state.groupMembers.get(g.id)) : null;
		}
	}

	public static List<Long> ids(ServerState.Account... accounts) {
		Long[] ids = new Long[accounts.length];
		for (int i = 0; i < ids.length; i++) ids[i] = accounts[i].custId;
		// A List of Long, so it equals the list members returns.
		return Arrays.asList(ids);
	}

	/** Starts the push connection the way the log-in screen does. */
	public void connect() throws Exception {
		// Binds the service first, then starts the connection the way the log-in screen does.
		service = ScreenRig.bindPushService(app);
		PushServiceConn.getInstance(app).startConn();
		// The wait ends once the socket server counts the user online, so later pushes aren't
		// missed.
		waitFor(() -> servers.socket.isOnline(me.custId));
	}

	public void close() throws Exception {
		// Closes screens before the servers go, so no screen is left open with its servers gone.
		closeScreens();
		if (service != null) {
			// With the push service bound, ScreenRig stops it together with the servers.
			ScreenRig.stopPushService(service, servers);
		} else {
			servers.stop();
		}
	}

	/** The group's detail as the chat's title button opens it, once loaded. */
	public GroupDetailActivity detail(ServerState.Group group) throws Exception {
		Bundle bu = new Bundle();
		bu.putString("to_id", "" + group.id);
		// chatType "2" marks a group, as from a group chat's title button.
		bu.putString("chatType", "2");
		GroupDetailActivity detail = start(GroupDetailActivity.class, new Intent().putExtras(bu));
		// Returns only after the detail has loaded and shown its content.
		waitFor(() -> detail.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** Taps the list's row at this position, as a finger would. */
	public static View clickRow(AbsListView list, int position) {
		// Lays the list out 480 wide and up to 4000 tall, so rows exist as children to click; the
		// click then uses the row views laid out here.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 480, list.getMeasuredHeight());
		// Child views are indexed from the first visible row, not from the adapter's start.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		// Runs the work the click posted, such as starting screens or dialogs, before the caller
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		return row;
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
