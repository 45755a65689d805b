package com.quavatro.yihengim.activity.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quavatro.yihengim.TestSupport;

import org.robolectric.Robolectric;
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
		me = state.accountsByMobile.get(ServerState.DEMO_MOBILE);
		TestSupport.login(ServerState.DEMO_MOBILE, ServerState.DEMO_PASSWORD);
	}

	/** The screen that from started last, built from the intent it was given. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the closed screen's result to the screen that started it. */
	public static void back(Activity closed, Activity caller) {
		assertTrue(closed.isFinishing());
		shadowOf(caller).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
	}

	public static void confirmDialog() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	public static int count(AdapterView<?> list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	public static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	public static void type(View view, String text) {
		((TextView) view).setText(text);
	}
}
