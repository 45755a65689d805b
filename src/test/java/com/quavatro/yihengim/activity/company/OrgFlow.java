/*
 * Provides the shared steps that the screen tests in these packages use to follow the app from one
 * activity to the next under Robolectric. The constructor starts the stub servers, keeps their
 * state and the demo account, and logs that account in. next() reads the intent a screen last
 * started for a result, builds the target activity from that intent, and records the request code.
 * back() later uses that code to deliver the closed screen's result to its caller. The remaining
 * helpers confirm dialogs and read or write list and text views.
 */
package com.quavatro.yihengim.activity.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quavatro.yihengim.TestSupport;

import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ServerState;
import stubserver.StubServers;

/** The servers with the demo user logged in, and following the app from screen to screen. */
public class OrgFlow {
	public final StubServers servers;
	public final ServerState state;
	public final ServerState.Account me;

	public OrgFlow() throws Exception {
		servers = StubServers.start();
		state = servers.state;
		// The demo account is looked up by its mobile number in the server state, so it is the
		// same object the stub servers act on.
		me = state.accountsByMobile.get(ServerState.DEMO_MOBILE);
		TestSupport.login(ServerState.DEMO_MOBILE, ServerState.DEMO_PASSWORD);
	}

	/** The request code each screen was started with (screens of one class nest, so their intents look alike). */
	private static final Map<Activity, Integer> requestCodes = new WeakHashMap<Activity, Integer>();

	/** What from started last. */
	public static IntentForResult started(Activity from) {
		// Robolectric removes the intent from the shadow's queue, so each start can be read once.
		// Calling this before next() on the same screen makes next() see an older start or none.
		return shadowOf(from).getNextStartedActivityForResult();
	}

	/** The screen that from started last, built from the intent it was given. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		IntentForResult started = started(from);
		// Fails fast when the screen started a different activity than the test expects.
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		// setup() takes the new screen through create, start and resume, so its views exist when
		// this returns.
		T to = Robolectric.buildActivity(type, started.intent).setup().get();
		requestCodes.put(to, started.requestCode);
		return to;
	}

	/** Hands the closed screen's result to the screen that started it. */
	public static void back(Activity closed, Activity caller) {
		// The result is handed over only once the closed screen has called finish().
		assertTrue(closed.isFinishing());
		// closed must have been built by next(). Otherwise the lookup yields null and unboxing it
		// to the int request code throws.
		shadowOf(caller).callOnActivityResult(requestCodes.get(closed), shadowOf(closed).getResultCode(),
				shadowOf(closed).getResultIntent());
	}

	public static void confirmDialog() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static int count(AdapterView<?> list) {
		// Returns -1 while no adapter is set, which tells "not loaded yet" apart from an empty
		// list (0).
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	public static String text(View view) {
		// Throws ClassCastException if the view is not a TextView.
		return ((TextView) view).getText().toString();
	}

	public static void type(View view, String text) {
		((TextView) view).setText(text);
	}
}
