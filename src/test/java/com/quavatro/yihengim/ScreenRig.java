/*
 * Sets up what screen tests need: started stub servers and a PushService bound the way the app
 * expects. The static helpers are shared with Start. A fresh PushServiceConn goes into its static
 * instance before each bind and is cleared after stop, so no test sees an earlier one. tabs()
 * walks the launcher's log-in flow, and open, nextStarted and click are the steps it uses.
 */
package com.quavatro.yihengim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quavatro.yihengim.activity.MainActivity;
import com.quavatro.yihengim.activity.PushServiceConn;
import com.quavatro.yihengim.activity.TabMenuActivity;
import com.quavatro.yihengim.activity.login.LoginActivity;
import com.quavatro.yihengim.service.PushService;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerState;
import stubserver.StubServers;

/** The replacement servers and the push service bound as the app binds it, for tests that drive the screens. */
public class ScreenRig {
	public final StubServers servers;
	public final Application app = RuntimeEnvironment.getApplication();
	private final PushService service;

	public ScreenRig() throws Exception {
		// Servers start before the service is bound, so its connection has something to reach.
		servers = StubServers.start();
		service = bindPushService(app);
	}

	public void stop() throws Exception {
		stopPushService(service, servers);
	}

	/** The push service answering the app's bindService as Android's would, and a fresh PushServiceConn to bind it. */
	public static PushService bindPushService(Application app) throws Exception {
		// The private static field is set by reflection, so the app picks up this connection and
		// not one left by an earlier test.
		setConnInstance(new PushServiceConn(app));
		PushService service = Robolectric.setupService(PushService.class);
		// From then on any bindService for PushService is answered with this service's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushService.class),
				service.onBind(new Intent(app, PushService.class)));
		return service;
	}

	/** Destroys the service, then stops the servers and forgets the PushServiceConn. */
	public static void stopPushService(PushService service, StubServers servers) throws Exception {
		service.onDestroy();
		// reconnect threads still asleep must find the user logged out before the next test
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Servers stop only after the idle period, once the reconnect threads have settled.
		servers.stop();
		// Clearing the field lets the next bindPushService start from no connection.
		setConnInstance(null);
	}

	private static void setConnInstance(PushServiceConn conn) throws Exception {
		Field instance = PushServiceConn.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, conn);
	}

	/** Signs the demo user in from the launcher's log-in screen; the tabs, connected. */
	public TabMenuActivity tabs() throws Exception {
		open(MainActivity.class, new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class));
		// The log-in screen comes from MainActivity; clicking other_login_tv signs in the demo
		// user and leads to the tabs.
		click(open(LoginActivity.class, nextStarted()), R.id.other_login_tv);
		TabMenuActivity tabs = open(TabMenuActivity.class, nextStarted());
		long me = servers.state.accountsByMobile.get(ServerState.DEMO_MOBILE).custId;
		// Returns only once the socket server has the demo user online, or fails after the wait
		// times out.
		TestSupport.waitFor(() -> servers.socket.isOnline(me));
		return tabs;
	}

	/** Starts the screen the way the intent that an earlier screen started names it. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next screen started, waiting for background work until there is one. */
	public Intent nextStarted() throws Exception {
		Intent[] next = new Intent[1];
		// A one-slot array because the lambda cannot assign a local; each poll removes the intent
		// from the application's queue.
		TestSupport.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		// Idling runs whatever the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
