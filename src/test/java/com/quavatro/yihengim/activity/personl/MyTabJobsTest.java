/*
 * Drives the My tab of the logged-in demo account through a shared screen rig. setUp gives the
 * stub server's account a sex and an area, opens the tab screen and taps the My tab. Each test
 * then walks from there into the profile, the QR code, the about page or the share sheet. The
 * tests read what the app sent out from the stub server's state (stored files, served pages) or
 * from the last requests the share SDK classes recorded. tearDown stops the rig after each test.
 */
package com.quavatro.yihengim.activity.personl;

import static com.quavatro.yihengim.ScreenRig.click;
import static com.quavatro.yihengim.TestSupport.waitFor;
import static com.quavatro.yihengim.activity.company.OrgFlow.back;
import static com.quavatro.yihengim.activity.company.OrgFlow.next;
import static com.quavatro.yihengim.activity.company.OrgFlow.started;
import static com.quavatro.yihengim.activity.company.OrgFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;
import android.widget.ImageView;

import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.ScreenRig;
import com.quavatro.yihengim.activity.OaWebViewActivity;
import com.quavatro.yihengim.activity.TabMenuActivity;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ServerState;

/** The My tab: my avatar and name, my profile with a new avatar and my QR code, the about page and sharing the app. */
@RunWith(RobolectricTestRunner.class)
public class MyTabJobsTest {
	/**
	 * Owns the stub servers and the app screens for one test, and is stopped in tearDown.
	 */
	private ScreenRig rig;
	private ServerState.Account me;
	private TabMenuActivity tabs;

	@Before
	public void setUp() throws Exception {
		rig = new ScreenRig();
		me = rig.servers.state.accountsByMobile.get(ServerState.DEMO_MOBILE);
		// These are set on the server account before any screen opens, so the profile can show
		// them later: sex 1 is expected as the label checked below, and the area string must come
		// back unchanged.
		me.sex = 1;
		me.area = "上海-上海";
		tabs = rig.tabs();
		// Every test starts on the My tab.
		click(tabs, R.id.tab_me);
	}

	@After
	public void tearDown() throws Exception {
		rig.stop();
	}

	/** The width of the picture an avatar view shows once it has loaded one, else 0. */
	private static int shownWidth(Activity screen, int id) {
		// A view that has not loaded a picture holds no BitmapDrawable, or no drawable at all.
		// That case reports 0, so waitFor keeps polling.
		Drawable shown = ((ImageView) screen.findViewById(id)).getDrawable();
		return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getWidth() : 0;
	}

	@Test
	public void myTabAndProfileShowMeANewAvatarIsUploadedAndMyCodeShows() throws Exception {
		assertEquals(me.nickname, text(tabs.findViewById(R.id.my_name)));
		waitFor(() -> shownWidth(tabs, R.id.my_avatar) == 16); // the server's avatar of a user who set none

		// Tapping the header opens the profile. The area is waited for because it only appears
		// after a load, while the name and sex are asserted at once.
		click(tabs, R.id.me_layout);
		MeDetailActivity profile = next(tabs, MeDetailActivity.class);
		assertEquals(me.nickname, text(profile.findViewById(R.id.me_name_tv)));
		waitFor(() -> "上海-上海".equals(text(profile.findViewById(R.id.me_area_tv))));
		assertEquals("男", text(profile.findViewById(R.id.me_sex_tv)));
		waitFor(() -> shownWidth(profile, R.id.me_avatar) == 16);

		// The bottom sheet's second entry opens a picker for a result. The test answers it with a
		// 1600x1200 JPEG written to a temp file and passed in the gl_arr extra as a one-item
		// PhotoItem list.
		click(profile, R.id.me_avatar_layout);
		ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_second).performClick();
		IntentForResult gallery = started(profile);
		File photo = File.createTempFile("avatar", ".jpg");
		ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		ArrayList<PhotoItem> chosen = new ArrayList<PhotoItem>();
		chosen.add(new PhotoItem(photo.getPath(), photo.getName(), String.valueOf(photo.length())));
		shadowOf(profile).callOnActivityResult(gallery.requestCode, Activity.RESULT_OK, new Intent().putExtra("gl_arr", chosen));
		// The picked photo goes through the clip screen. After confirming and returning, the
		// profile must show a 720-pixel-wide avatar, and the server's upload under the
		// avatar:1:<custId> key must decode to 720x720. So the 1600x1200 source ends up as a 720
		// square.
		ClipImageActivity clip = next(profile, ClipImageActivity.class);
		click(clip, R.id.title_right_layout);
		back(clip, profile);
		waitFor(() -> shownWidth(profile, R.id.me_avatar) == 720);
		BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(rig.servers.state.files.get("avatar:1:" + me.custId).data));
		assertEquals(720, uploaded.getWidth());
		assertEquals(720, uploaded.getHeight());

		// The QR entry starts the code screen. scan builds that screen from the started intent and
		// decodes its picture, which must hold type 1, the account id as a string and the
		// nickname.
		click(profile, R.id.me_qr_code_layout);
		JSONObject code = new JSONObject(QRCodeActivityTest.scan(shadowOf(profile).getNextStartedActivity()));
		assertEquals(1, code.getInt("type"));
		assertEquals("" + me.custId, code.getString("id"));
		assertEquals(me.nickname, code.getString("name"));
	}

	@Test
	public void aboutOpensTheServersPageAndEachShareEntryReachesItsApp() throws Exception {
		click(tabs, R.id.about_layout);
		OaWebViewActivity about = next(tabs, OaWebViewActivity.class);
		// The web view must load the about page from the OA base URL. The same URL is fetched over
		// HTTP to show the server serves a page with the matching title element. The \A delimiter
		// makes next() return the whole body.
		String url = APIConfiguration.getOaBaseUrl() + "about.html";
		assertEquals(url, shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		try (Scanner in = new Scanner(page.getInputStream(), "UTF-8")) {
			assertEquals(true, in.useDelimiter("\\A").next().contains("<title>关于</title>"));
		}

		int[] entries = { R.id.share_to_weichat_friends_layout, R.id.share_to_weichat_moments_layout,
				R.id.share_to_qq_friends_layout, R.id.share_to_qq_space_layout };
		// The share sheet is reopened for every entry because picking an entry must dismiss it.
		// The two WeChat entries differ only in scene: session for friends, timeline for moments.
		for (int entry : entries) {
			click(tabs, R.id.share_layout);
			Dialog sheet = ShadowDialog.getLatestDialog();
			sheet.findViewById(entry).performClick();
			assertFalse(sheet.isShowing());
			if (entry == R.id.share_to_weichat_friends_layout || entry == R.id.share_to_weichat_moments_layout) {
				assertEquals(entry == R.id.share_to_weichat_friends_layout ? SendMessageToWX.Req.WXSceneSession
						: SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastReq.scene);
				assertEquals("乐办是一款全方位企业办公软件", WXAPIFactory.lastReq.message.title);
			}
		}
		// After the loop, the QQ share holds the friends entry's parameters and the Qzone share
		// holds the space entry's. Both must carry the same target URL.
		assertEquals("乐办是一款全方位企业办公软件", QQShare.lastParams.getString("title"));
		assertEquals(QQShare.lastParams.getString("targetUrl"), Tencent.lastQzoneParams.getString("targetUrl"));
	}
}
