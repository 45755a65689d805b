package com.quavatro.yihengim;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quavatro.yihengim.invokeitems.login.LoginInvokItem;
import com.quavivia.android.http.net.HttpText;

import java.util.concurrent.Callable;

/** Waiting for background work while the main looper runs, and logging in through the app. */
public class TestSupport {
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(20);
		}
	}

	/** Logs in through the app's log-in item, which stores the user. */
	public static LoginInvokItem.LoginInvokItemResult login(String mobile, String password) {
		LoginInvokItem item = new LoginInvokItem(mobile, password);
		new HttpText(item).Start();
		return item.getOutput();
	}
}
