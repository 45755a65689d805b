package com.quavatro.yihengim.activity.group;

import static com.quavatro.yihengim.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.entity.FriendEntity;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.ScreenRig;
import com.quavatro.yihengim.TestSupport;
import com.quavatro.yihengim.activity.PushServiceConn;
import com.quavatro.yihengim.service.PushService;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.ServerState;
import stubserver.StubServers;

/**
 * The demo user signed in, with three friends on the server and in FriendDB as the app holds them;
 * screens opened the way their callers open them; the push connection when a test asks for it.
 */
public class GroupRig {
	public final StubServers servers;
	public final ServerState state;
	public final ServerState.Account me;
	public final List<ServerState.Account> friends = new ArrayList<ServerState.Account>();
	public final Application app = RuntimeEnvironment.getApplication();
	private PushService service;
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	private final HashMap<Activity, Intent> requests = new HashMap<Activity, Intent>();

	public GroupRig() throws Exception {
		servers = StubServers.start();
		state = servers.state;
		me = state.accountsByMobile.get(ServerState.DEMO_MOBILE);
		TestSupport.login(ServerState.DEMO_MOBILE, ServerState.DEMO_PASSWORD);
		for (String name : new String[] { "Alice", "Bob", "Carol" }) {
			ServerState.Account a = state.addAccount("1390000000" + friends.size(), "pw", name);
			state.issueToken(a);
			FriendEntity f = new FriendEntity();
			f.cust_id = String.valueOf(a.custId);
			f.nick_name = name;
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
		for (ServerState.Account a : members) ids.add(a.custId);
		return state.addGroup(name, ids);
	}

	public List<Long> members(ServerState.Group g) {
		synchronized (state) {
			return state.groupMembers.containsKey(g.id) ? new ArrayList<Long>(state.groupMembers.get(g.id)) : null;
		}
	}

	public static List<Long> ids(ServerState.Account... accounts) {
		Long[] ids = new Long[accounts.length];
		for (int i = 0; i < ids.length; i++) ids[i] = accounts[i].custId;
		return Arrays.asList(ids);
	}

	/** Starts the push connection the way the log-in screen does. */
	public void connect() throws Exception {
		service = ScreenRig.bindPushService(app);
		PushServiceConn.getInstance(app).startConn();
		waitFor(() -> servers.socket.isOnline(me.custId));
	}

	public void close() throws Exception {
		for (ActivityController<?> c : opened) {
			if (!c.get().isDestroyed()) c.pause().stop().destroy();
		}
		if (service != null) {
			ScreenRig.stopPushService(service, servers);
		} else {
			servers.stop();
		}
	}

	/** Starts the screen with this intent, as Android does for the activity that asked for it. */
	public <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent.setClass(app, type)).setup();
		opened.add(c);
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	/** Waits for the screen the parent starts next and returns its intent. */
	public static Intent started(final Activity parent, Class<?> type) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(parent).getNextStartedActivity()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Starts what the parent asked for next; its result goes back through returnResult. */
	public <T extends Activity> T startChild(Activity parent, Class<T> type) throws Exception {
		Intent next = started(parent, type);
		T child = start(type, new Intent(next));
		requests.put(child, next);
		return child;
	}

	/** Hands the finished child's result to the parent that started it. */
	public void returnResult(Activity child, Activity parent) throws Exception {
		waitFor(() -> child.isFinishing());
		shadowOf(parent).receiveResult(requests.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The group's detail as the chat's title button opens it, once loaded. */
	public GroupDetailActivity detail(ServerState.Group group) throws Exception {
		Bundle bu = new Bundle();
		bu.putString("to_id", "" + group.id);
		bu.putString("chatType", "2");
		GroupDetailActivity detail = start(GroupDetailActivity.class, new Intent().putExtras(bu));
		waitFor(() -> detail.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** Taps the list's row at this position, as a finger would. */
	public static View clickRow(AbsListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 480, list.getMeasuredHeight());
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
		return row;
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Another user's call of the API (GET, query values encoded here). */
	public JSONObject call(ServerState.Account as, String path, String... params) throws Exception {
		StringBuilder url = new StringBuilder(servers.api.baseUrl() + path + "?_custid=" + as.custId + "&_token=" + as.token);
		for (int i = 0; i < params.length; i += 2) {
			url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		InputStream in = new URL(url.toString()).openStream();
		JSONObject answer = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		in.close();
		return answer;
	}

	public static String column(String sql, String... args) {
		Cursor c = QuaviViaApplication.getInstance().getDbHelper().rawQuery(sql, args);
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return v;
	}
}
