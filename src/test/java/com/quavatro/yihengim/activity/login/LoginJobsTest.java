/*
 * Drives log-in, the demo account, registration, password reset and log-out end to end under
 * Robolectric, against the servers a ScreenRig starts and the account setUp adds. Helpers type
 * into fields and click buttons by view id, then follow the Intent a screen started into the next
 * screen with rig.nextStarted(), so each step relies on the previous one having started its
 * activity. Success is judged from both sides: the class of the next screen, the user the
 * application stores, and the socket server seeing the account online. A refusal is judged by the
 * latest toast and by the server never issuing the account a token.
 */
package com.quavatro.yihengim.activity.login;

import static com.quavatro.yihengim.ScreenRig.click;
import static com.quavatro.yihengim.ScreenRig.open;
import static com.quavatro.yihengim.ScreenRig.type;
import static com.quavatro.yihengim.TestSupport.column;
import static com.quavatro.yihengim.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.RawClient;
import com.quavatro.yihengim.ScreenRig;
import com.quavatro.yihengim.activity.MainActivity;
import com.quavatro.yihengim.activity.TabMenuActivity;
import com.quavatro.yihengim.activity.personl.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerState;

/** Log-in, registration and password reset, from the launcher through the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	private static final String MOBILE = "13900000001";
	private ScreenRig rig;
	private ServerState.Account user;

	@Before
	public void setUp() throws Exception {
		rig = new ScreenRig();
		// A new rig and a new account with a known password per test, so no test sees server state
		// left by another.
		user = rig.servers.state.addAccount(MOBILE, "secret1", "Li Lei");
	}

	@After
	public void tearDown() throws Exception {
		// Runs after every test, passed or failed, so the rig's servers are always stopped.
		rig.stop();
	}

	/** The log-in screen the launcher opens when nobody is logged in. */
	private LoginActivity launch() throws Exception {
		// The log-in screen is not opened directly here but from the Intent MainActivity starts,
		// so the launcher's routing is part of every test that calls this.
		open(MainActivity.class, new Intent(Intent.ACTION_MAIN).setClass(rig.app, MainActivity.class));
		return open(LoginActivity.class, rig.nextStarted());
	}

	private void logIn(LoginActivity login, String mobile, String password) {
		type(login, R.id.account_edit, mobile);
		type(login, R.id.pwd_edit, password);
		click(login, R.id.login_btn);
	}

	/** The tabs open and the push service logs the user in on the socket server. */
	private void assertTabsAndOnline(ServerState.Account account) throws Exception {
		// The tab screen must be the very next activity started; only then does it poll, because
		// the push service's socket log-in runs asynchronously after the screen change.
		assertEquals(TabMenuActivity.class.getName(), rig.nextStarted().getComponent().getClassName());
		waitFor(() -> rig.servers.socket.isOnline(account.custId));
	}

	private RegisterActivity registerScreen(Intent intent, String mobile) throws Exception {
		RegisterActivity register = open(RegisterActivity.class, intent);
		type(register, R.id.account_edit, mobile);
		// The screen comes back with the captcha request still running; finishRegisterScreen waits
		// for it.
		click(register, R.id.get_verification_code_btn);
		return register;
	}

	/** Fills in the captcha the server "sent" and the password, and goes on. */
	private void finishRegisterScreen(RegisterActivity register, String mobile, String password) throws Exception {
		// A disabled code button is taken as the sign the request went through; the captcha is
		// then read straight from the server state by mobile, as if from the text message.
		waitFor(() -> !register.findViewById(R.id.get_verification_code_btn).isEnabled());
		type(register, R.id.verification_code_edit, rig.servers.state.captchas.get(mobile));
		type(register, R.id.pwd_edit, password);
		click(register, R.id.next_btn);
	}

	@Test
	public void rightPasswordOpensTheTabsAndLogsThePushServiceIn() throws Exception {
		LoginActivity login = launch();
		logIn(login, MOBILE, "secret1");
		assertTabsAndOnline(user);
		// A successful log-in must also finish the log-in screen, not just start the tabs.
		assertTrue(login.isFinishing());
		assertEquals("Li Lei", QYXApplication.config.getUserName());
		assertEquals(MOBILE, QYXApplication.getUserMobilePhone());
	}

	@Test
	public void wrongPasswordShowsItsDialogWhichLeadsToThePasswordReset() throws Exception {
		LoginActivity login = launch();
		logIn(login, MOBILE, "wrong-one");
		// The error dialog only appears after the server answers, so it is polled for rather than
		// read at once.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.pwd_error), shadowOf(dialog).getMessage().toString());
		// The negative button is the one that leads on; idling the main looper lets the bottom
		// dialog it opens appear before getLatestDialog reads it.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_first).performClick();
		Intent reset = rig.nextStarted();
		assertEquals(RegisterActivity.class.getName(), reset.getComponent().getClassName());
		// The default is true, so this passes only if the extra is present and false, i.e. the
		// screen is opened for a reset rather than a registration.
		assertFalse(reset.getBooleanExtra("is_register", true));
	}

	/** Checks the fields in the screen's order; each refusal shows its message and asks the server nothing. */
	private void assertRefused(Activity screen, int button, String[][] cases) {
		// Each case is {mobile, password, message resource id as a decimal string, optional
		// captcha}; the id goes through a string only to fit the array and is parsed back below.
		// Fields keep the previous case's text unless a case overwrites them.
		for (String[] c : cases) {
			type(screen, R.id.account_edit, c[0]);
			type(screen, R.id.pwd_edit, c[1]);
			if (c.length > 3) type(screen, R.id.verification_code_edit, c[3]);
			click(screen, button);
			// The password is the assertion's message, so a failing case is named by it.
			assertEquals(c[1], screen.getString(Integer.parseInt(c[2])), ShadowToast.getTextOfLatestToast());
		}
		assertFalse(screen.isFinishing());
		// An empty token means the server issued the account none, i.e. no refused case reached a
		// log-in.
		assertEquals("", user.token);
	}

	@Test
	public void emptyAndMalformedLoginFieldsShowTheirMessages() throws Exception {
		// Cases in the order the screen checks: empty password, blanks only, Chinese characters,
		// an inner space, and "abc12" with five characters for the length message.
		assertRefused(launch(), R.id.login_btn, new String[][] {
				{ MOBILE, "", "" + R.string.phone_and_pwd_not_null },
				{ MOBILE, "      ", "" + R.string.pwd_not_null },
				{ MOBILE, "密码abc123", "" + R.string.pwd_can_not_contain_chinese_characters },
				{ MOBILE, "abc 12345", "" + R.string.pwd_can_not_contain_space },
				{ MOBILE, "abc12", "" + R.string.pwd_length } });
	}

	@Test
	public void malformedRegistrationFieldsShowTheirMessages() throws Exception {
		// An empty captcha is refused first; a mobile beginning with 2 gets phone_number_error
		// even with a captcha typed.
		assertRefused(open(RegisterActivity.class, new Intent(rig.app, RegisterActivity.class)), R.id.next_btn, new String[][] {
				{ "13800000009", "secret9", "" + R.string.code_number_not_null, "" },
				{ "13800000009", "secret 9", "" + R.string.pwd_can_not_contain_space, "123456" },
				{ "23800000009", "secret9", "" + R.string.phone_number_error, "123456" } });
		// No case created an account for the number.
		assertFalse(rig.servers.state.accountsByMobile.containsKey("13800000009"));
	}

	@Test
	public void demoAccountButtonLogsIn() throws Exception {
		LoginActivity login = launch();
		click(login, R.id.other_login_tv);
		assertTabsAndOnline(rig.servers.state.accountsByMobile.get(ServerState.DEMO_MOBILE));
		// The demo log-in stores no mobile, unlike a typed one.
		assertEquals("", QYXApplication.getUserMobilePhone());
	}

	@Test
	public void rememberedPasswordIsFilledInAfterLogOut() throws Exception {
		LoginActivity login = launch();
		// Ticking remember before logging in is what makes the log-in screen after log-out come
		// back filled in.
		click(login, R.id.remember_pwd_layout);
		logIn(login, MOBILE, "secret1");
		assertTabsAndOnline(user);
		SettingActivity setting = open(SettingActivity.class, new Intent(rig.app, SettingActivity.class));
		click(setting, R.id.logout_btn);
		// Log-out starts the log-in screen, which is opened from that Intent.
		LoginActivity next = open(LoginActivity.class, rig.nextStarted());
		assertEquals(MOBILE, ((TextView) next.findViewById(R.id.account_edit)).getText().toString());
		assertEquals("secret1", ((TextView) next.findViewById(R.id.pwd_edit)).getText().toString());
	}

	@Test
	public void logOutThenInAsAnotherUserMovesThePushConnectionToHim() throws Exception {
		click(launch(), R.id.other_login_tv);
		ServerState.Account demo = rig.servers.state.accountsByMobile.get(ServerState.DEMO_MOBILE);
		assertTabsAndOnline(demo);
		click(open(SettingActivity.class, new Intent(rig.app, SettingActivity.class)), R.id.logout_btn);
		logIn(open(LoginActivity.class, rig.nextStarted()), MOBILE, "secret1");
		assertEquals(TabMenuActivity.class.getName(), rig.nextStarted().getComponent().getClassName());
		// Both halves must hold at once: the new user online and the demo account no longer, so
		// the one push connection moved rather than a second one opening.
		waitFor(() -> rig.servers.socket.isOnline(user.custId) && !rig.servers.socket.isOnline(demo.custId));

		// A third account with a token connects as a raw socket client to message the new user.
		ServerState.Account third = rig.servers.state.addAccount("13900000003", "secret3", "Han Mei");
		rig.servers.state.issueToken(third);
		RawClient peer = new RawClient(rig.servers.socket, third);
		peer.read();
		peer.send(user.custId, "{\"type\":1,\"content\":\"hello\",\"from_cust_name\":\"Han Mei\",\"from_cust_id\":" + third.custId + "}");
		// Received only once the message is stored in the MSG table under the sender's id.
		waitFor(() -> "hello".equals(column("SELECT content FROM MSG WHERE from_cust_id=?", "" + third.custId)));
		peer.close();
	}

	@Test
	public void registerWithTheCaptchaTheServerIssued() throws Exception {
		LoginActivity login = launch();
		click(login, R.id.register_tv);
		RegisterActivity register = registerScreen(rig.nextStarted(), "13800000009");
		finishRegisterScreen(register, "13800000009", "newpass1");
		assertEquals(TabMenuActivity.class.getName(), rig.nextStarted().getComponent().getClassName());
		// The registration created the account with the typed password and logged it in.
		ServerState.Account created = rig.servers.state.accountsByMobile.get("13800000009");
		assertEquals("newpass1", created.password);
		waitFor(() -> rig.servers.socket.isOnline(created.custId));
	}

	@Test
	public void registeredNumberIsRefused() throws Exception {
		registerScreen(new Intent(rig.app, RegisterActivity.class), MOBILE);
		// The server's text for a mobile already registered; a registered number gets this toast.
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		// No captcha was stored for it either.
		assertFalse(rig.servers.state.captchas.containsKey(MOBILE));
	}

	@Test
	public void forgottenPasswordIsResetWithACaptchaThenLogsIn() throws Exception {
		LoginActivity login = launch();
		click(login, R.id.forget_pwd_layout);
		// The bottom dialog's first entry starts the register screen in reset mode, as in the
		// wrong-password test.
		ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_first).performClick();
		RegisterActivity reset = registerScreen(rig.nextStarted(), MOBILE);
		finishRegisterScreen(reset, MOBILE, "changed9");
		// After the reset the log-in screen opens again, where only the new password is then used.
		LoginActivity again = open(LoginActivity.class, rig.nextStarted());
		logIn(again, MOBILE, "changed9");
		assertTabsAndOnline(user);
	}
}
