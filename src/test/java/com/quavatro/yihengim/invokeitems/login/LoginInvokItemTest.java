/*
 * Logs in against stub servers started and stopped around each test, and checks what is stored on
 * the application before the result returns. A good login stores the account's customer id and
 * token, creates the database helper and ties the configuration to that user. A wrong password
 * returns status 1 and stores nothing.
 */
package com.quavatro.yihengim.invokeitems.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ServerState;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class LoginInvokItemTest {
	private StubServers servers;

	@Before
	public void setUp() throws Exception {
		servers = StubServers.start();
	}

	@After
	public void tearDown() throws Exception {
		servers.stop();
	}

	@Test
	public void logInStoresTheUserBeforeTheCallerHears() throws Exception {
		LoginInvokItem.LoginInvokItemResult result = TestSupport.login(ServerState.DEMO_MOBILE, ServerState.DEMO_PASSWORD);
		ServerState.Account demo = servers.state.accountsByMobile.get(ServerState.DEMO_MOBILE);
		assertEquals(0, result.status);
		assertEquals(String.valueOf(demo.custId), QYXApplication.getCustId());
		assertEquals(demo.token, QYXApplication.getAccessToken());
		assertEquals(demo.token, result.user.token);
		// A name written through the shared configuration reads back from a new configuration
		// built for the same customer id, so both use that user's settings.
		QYXApplication.config.setUserName("x");
		assertEquals("x", new com.quavatro.yihengim.configuration.QYXIMConfiguration(String.valueOf(demo.custId)).getUserName());
		assertNotNull(QuaviViaApplication.getInstance().getDbHelper());
	}

	@Test
	public void wrongPasswordStoresNothing() throws Exception {
		LoginInvokItem.LoginInvokItemResult result = TestSupport.login(ServerState.DEMO_MOBILE, "wrong");
		assertEquals(1, result.status);
		assertNull(result.user);
		// The customer id stays empty after the failed login.
		assertEquals("", QYXApplication.getCustId());
	}
}
