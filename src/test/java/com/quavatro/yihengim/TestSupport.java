/*
 * Helpers shared by the end-to-end tests. waitFor polls a condition while running the main looper.
 * The others log in through the app's own log-in item, read one value from the user's database,
 * and call the stub API as another account.
 */
package com.quavatro.yihengim;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.quavatro.yihengim.invokeitems.login.LoginInvokItem;
import com.quavivia.android.http.net.HttpText;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import stubserver.ServerState;
import stubserver.StubServers;

/** Waiting for background work while the main looper runs, logging in through the app, reading its database, and
 * other users' calls of the API. */
public class TestSupport {
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 15 seconds from the first check.
		long end = System.currentTimeMillis() + 15000;
		// A condition already true returns at once without running the looper.
		while (!condition.call()) {
			shadowOf(Looper.getMainLooper()).idle();
			// The looper is idled before the timeout is checked, so posted work gets one more run.
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(20);
		}
	}

	/** Logs in through the app's log-in item, which stores the user. */
	public static LoginInvokItem.LoginInvokItemResult login(String mobile, String password) {
		LoginInvokItem item = new LoginInvokItem(mobile, password);
		new HttpText(item).Start();
		// The output is read straight after Start returns.
		return item.getOutput();
	}

	/** The first column of the query's first row in the user's database; null when there is none. */
	public static String column(String sql, String... args) {
		Cursor c = QuaviViaApplication.getInstance().getDbHelper().rawQuery(sql, args);
		// An empty result gives null; the cursor is closed either way.
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return v;
	}

	/** Another user's call of the API, his token issued (GET, query values encoded here). */
	public static JSONObject api(StubServers servers, ServerState.Account as, String path, String... params) throws Exception {
		StringBuilder url = new StringBuilder(servers.api.baseUrl() + path + "?_custid=" + as.custId + "&_token=" + as.token);
		// Parameters come as name, value pairs; only values are encoded, so a value "a b" is sent
		// as a+b, and an odd count throws.
		for (int i = 0; i < params.length; i += 2) {
			url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		InputStream in = new URL(url.toString()).openStream();
		// The whole body is read as UTF-8 and must be a single JSON object.
		JSONObject answer = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		in.close();
		return answer;
	}
}
