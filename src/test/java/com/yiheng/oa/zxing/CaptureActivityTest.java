package com.yiheng.oa.zxing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.TestSupport;
import com.quavatro.yihengim.activity.OaWebViewActivity;
import com.quavatro.yihengim.activity.contacts.UserDetailActivity;
import com.quavatro.yihengim.activity.group.NotJoinGroupActivity;
import com.quavatro.yihengim.activity.personl.MeDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
	@After
	public void tearDown() {
		System.clearProperty("api.base.url");
	}

	private static CaptureActivity capture(Intent intent) {
		return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
	}

	/** The screen a decoded text opens, or null. */
	private static Intent routed(String text) throws Exception {
		final CaptureActivity activity = capture(new Intent());
		activity.handleDecode(text);
		TestSupport.waitFor(() -> activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startedForAResultItGivesBackTheText() {
		CaptureActivity activity = capture(new Intent().putExtra("is_result_back", true));
		activity.handleDecode("http://h.example/x");
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("http://h.example/x", shadow.getResultIntent().getStringExtra("result"));
	}

	@Test
	public void codesOpenTheUserTheGroupOrThePageTheyName() throws Exception {
		QYXApplication.saveLogin("10001", "t");
		Intent intent = routed("{\"type\":1,\"id\":\"10002\",\"name\":\"李雷\"}");
		assertEquals(UserDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("10002", intent.getStringExtra("cust_id"));
		intent = routed("{\"type\":1,\"id\":\"10001\",\"name\":\"我\"}");
		assertEquals(MeDetailActivity.class.getName(), intent.getComponent().getClassName());
		intent = routed("https://h.example/page");
		assertEquals(OaWebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("https://h.example/page", intent.getStringExtra("url"));

		// Membership can't be confirmed (no server here): the group is offered to join, its member
		// count as an int under cust_name as NotJoinGroupActivity reads it.
		System.setProperty("api.base.url", "http://127.0.0.1:1/");
		intent = routed("{\"type\":2,\"id\":\"77\",\"name\":\"研发群\",\"count\":3}");
		assertEquals(NotJoinGroupActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("77", intent.getStringExtra("chat_id"));
		assertEquals("研发群", intent.getStringExtra("chat_name"));
		assertEquals(3, intent.getIntExtra("cust_name", 0));
	}
}
