/*
 * Drives the office tab and the OA web page through OrgFlow, whose servers and logged-in user each
 * test shares with a company added in setUp. The tab tests pick a company, list its app groups and
 * open one in OaWebViewActivity. The bridge tests skip the page's JavaScript: call posts the
 * message a page would send to the native interface and idles the looper, and answer reads the
 * reply back out of the last script the app evaluated. Pickers the page asks for are walked with
 * next and back, so the answer is only there after the chain has returned to the web screen.
 */
package com.quavatro.yihengim.activity.oa;

import static com.quavatro.yihengim.TestSupport.waitFor;
import static com.quavatro.yihengim.activity.company.OrgFlow.back;
import static com.quavatro.yihengim.activity.company.OrgFlow.confirmDialog;
import static com.quavatro.yihengim.activity.company.OrgFlow.count;
import static com.quavatro.yihengim.activity.company.OrgFlow.next;
import static com.quavatro.yihengim.activity.company.OrgFlow.started;
import static com.quavatro.yihengim.activity.company.OrgFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.pelvalor.android.weight.view.webview.BridgeWebView;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.OaWebViewActivity;
import com.quavatro.yihengim.activity.TabMenuActivity;
import com.quavatro.yihengim.activity.company.AllCompanyListActivity;
import com.quavatro.yihengim.activity.company.ChooseEmployeeActivity;
import com.quavatro.yihengim.activity.company.EmployeeEntity;
import com.quavatro.yihengim.activity.company.OnlyCompanyDeparListActivity;
import com.quavatro.yihengim.activity.company.OnlyDepartmentListActivity;
import com.quavatro.yihengim.activity.company.OrgFlow;
import com.quavatro.yihengim.choosemorepic.PhotoActivity;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.yiheng.oa.zxing.CaptureActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ServerState;

/** The office tab's apps of the chosen company, and an office page's requests through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class OfficeJobsTest {
	private OrgFlow flow;
	private ServerState state;
	private ServerState.Company company;
	/**
	 * Numbers callback ids, so each call's answer can be told apart.
	 */
	private int seq;

	@Before
	public void setUp() throws Exception {
		flow = new OrgFlow();
		state = flow.state;
		// The company belongs to the logged-in user, so it is the one the company list shows.
		company = state.addCompany(flow.me.custId, "星河科技");
	}

	@After
	public void tearDown() throws Exception {
		flow.servers.stop();
	}

	/** The office tab's view, once its app groups have loaded. */
	private View officeTab(TabMenuActivity tabs) throws Exception {
		tabs.findViewById(R.id.tab_office).performClick();
		// Idling lets the tab switch load its app groups, which are then polled until both are
		// there.
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout groups = (LinearLayout) tabs.findViewById(R.id.oa_layout);
		waitFor(() -> groups.getChildCount() == 2);
		// Two levels above the groups is the view holding the tab's title bar and loading
		// indicator.
		return (View) groups.getParent().getParent();
	}

	private static AdapterView<?> apps(View office, int group) {
		// The grid of apps in the given group, counted from 0.
		return (AdapterView<?>) ((LinearLayout) office.findViewById(R.id.oa_layout)).getChildAt(group).findViewById(R.id.oa_gridview);
	}

	@Test
	public void theChosenCompanysAppsAreListedAndOneOpensInTheWebView() throws Exception {
		TabMenuActivity tabs = Robolectric.buildActivity(TabMenuActivity.class).setup().get();
		View office = officeTab(tabs);
		office.findViewById(R.id.title_right_layout).performClick();
		AllCompanyListActivity choose = next(tabs, AllCompanyListActivity.class);
		ListView companies = (ListView) choose.findViewById(R.id.listview);
		waitFor(() -> count(companies) == 1);
		// Choosing the only company returns to the tabs, which show its name and store its entid.
		companies.performItemClick(null, 0, 0);
		back(choose, tabs);
		assertEquals("星河科技", text(office.findViewById(R.id.title_textview)));
		assertEquals(company.entid, QYXApplication.config.getSelectedCompanyId());
		// The apps are read only once the loading indicator is gone.
		waitFor(() -> office.findViewById(R.id.loading).getVisibility() == View.GONE);

		AdapterView<?> approval = apps(office, 0);
		// The first group holds two apps, the second one.
		assertEquals(2, count(approval));
		assertEquals("请假", ((AppEntity) approval.getAdapter().getItem(0)).title);
		assertEquals(1, count(apps(office, 1)));
		((AppEntity) apps(office, 1).getAdapter().getItem(0)).type = 3; // a kind of app this version does not know
		apps(office, 1).performItemClick(null, 0, 0);
		// Tapping that app starts nothing.
		assertNull(started(tabs));
		approval.performItemClick(null, 0, 0);
		OaWebViewActivity web = next(tabs, OaWebViewActivity.class);
		String url = APIConfiguration.getOaBaseUrl() + "leave.html";
		assertEquals(company.entid, web.getIntent().getIntExtra("entid", 0));
		// The web view must load the app's page under the OA base URL and be given the company's
		// entid.
		assertEquals(url, shadowOf((BridgeWebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		// The same URL is fetched over HTTP to show the server really serves the page as HTML.
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		assertTrue(page.getContentType().startsWith("text/html"));
	}

	@Test
	public void withNoCompanyChosenAnAppAsksForOne() throws Exception {
		TabMenuActivity tabs = Robolectric.buildActivity(TabMenuActivity.class).setup().get();
		View office = officeTab(tabs);
		// With no company stored yet, tapping an app asks first; confirming starts the company
		// list in choosing mode.
		apps(office, 0).performItemClick(null, 0, 0);
		confirmDialog();
		Intent choose = started(tabs).intent;
		assertEquals(AllCompanyListActivity.class.getName(), choose.getComponent().getClassName());
		assertTrue(choose.getBooleanExtra("choose_company", false));
	}

	private OaWebViewActivity page(String name) {
		// Opens a page directly, with the company's entid as the tab would pass it.
		Intent intent = new Intent().putExtra("url", APIConfiguration.getOaBaseUrl() + name).putExtra("entid", company.entid);
		return Robolectric.buildActivity(OaWebViewActivity.class, intent).setup().get();
	}

	/** What the page's WebViewJavascriptBridge.callHandler(handler, data, callback) posts; the callback's id. */
	private String call(OaWebViewActivity web, String handler, String data) throws Exception {
		// Ids run page_1, page_2 and so on within a test.
		String id = "page_" + (++seq);
		JSONObject message = new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", id);
		BridgeWebView view = (BridgeWebView) web.findViewById(R.id.webView);
		((BridgeWebView) shadowOf(view).getJavascriptInterface("BridgeNative")).postMessage(message.toString());
		shadowOf(Looper.getMainLooper()).idle();
		return id;
	}

	/** The answer the app's last script hands to the page's callback id, or null. */
	private static String answer(OaWebViewActivity web, String id) throws Exception {
		String js = shadowOf((BridgeWebView) web.findViewById(R.id.webView)).getLastEvaluatedJavascript();
		String prefix = "WebViewJavascriptBridge._handleMessageFromNative(";
		// Only the last evaluated script is seen, so an answer has to be read before the next call
		// replaces it.
		if (js == null || !js.startsWith(prefix)) return null;
		// The last two characters are cut after the JSON: for "…_handleMessageFromNative({…});"
		// the substring is "{…}".
		JSONObject message = new JSONObject(js.substring(prefix.length(), js.length() - 2));
		// A reply to another callback id counts as no answer.
		return id.equals(message.optString("responseId")) ? message.getString("responseData") : null;
	}

	@Test
	public void thePageGetsTheLoginInfoSetsTheTitleAndGetsTheScannedCode() throws Exception {
		OaWebViewActivity web = page("expense.html");
		JSONObject login = new JSONObject(answer(web, call(web, "loginInfoGet", "")));
		assertEquals(company.entid, login.getInt("entId"));
		assertEquals(String.valueOf(flow.me.custId), login.getString("custId"));
		// The page is given the company, the user's custId and the token the server issued.
		assertEquals(flow.me.token, login.getString("token"));

		call(web, "updateTitle", "费用报销");
		assertEquals("费用报销", text(web.findViewById(R.id.title_textview)));

		// The id is kept because the scanned code only comes back once the capture screen has
		// returned.
		String id = call(web, "scan", "");
		CaptureActivity scan = next(web, CaptureActivity.class);
		assertTrue(scan.getIntent().getBooleanExtra("is_result_back", false));
		// Feeds the capture screen a decoded code as its scanner would.
		scan.handleDecode("INV-2024-0001");
		back(scan, web);
		assertEquals("INV-2024-0001", answer(web, id));
	}

	@Test
	public void thePageGetsThePickedDepartmentAndEmployees() throws Exception {
		// A top department with one sub-department, and one employee in the top department.
		ServerState.Department rd = state.addDepartment(company.entid, 0, "研发部");
		ServerState.Department web1 = state.addDepartment(company.entid, rd.departid, "前端组");
		ServerState.Account worker = state.addAccount("13800000001", "pw", "张三");
		state.addEmployee(rd, worker.custId, "张三", "工程师");
		OaWebViewActivity web = page("leave.html");

		String id = call(web, "departmentSelect", "");
		OnlyCompanyDeparListActivity top = next(web, OnlyCompanyDeparListActivity.class);
		ListView rows = (ListView) top.findViewById(R.id.listview);
		waitFor(() -> count(rows) == 1);
		// Tapping a department that has a sub-department opens a second list rather than ticking
		// it.
		rows.performItemClick(null, 0, 0); // it has a sub-department: opens its list
		OnlyCompanyDeparListActivity sub = next(top, OnlyCompanyDeparListActivity.class);
		ListView subRows = (ListView) sub.findViewById(R.id.listview);
		waitFor(() -> count(subRows) == 1);
		subRows.performItemClick(null, 0, 0); // a leaf: ticked
		sub.findViewById(R.id.title_right_layout).performClick();
		back(sub, top);
		back(top, web);
		// The answer is the ticked leaf, by its id and name.
		JSONObject department = new JSONObject(answer(web, id));
		assertEquals(web1.departid, department.getInt("optionId"));
		assertEquals("前端组", department.getString("optionName"));

		id = call(web, "organizationMemberSelect", "");
		OnlyDepartmentListActivity departments = next(web, OnlyDepartmentListActivity.class);
		ListView departmentRows = (ListView) departments.findViewById(R.id.listview);
		waitFor(() -> count(departmentRows) == 1);
		departmentRows.performItemClick(null, 0, 0);
		ChooseEmployeeActivity people = next(departments, ChooseEmployeeActivity.class);
		ListView employees = (ListView) people.findViewById(R.id.employee_listview);
		waitFor(() -> count(employees) == 1);
		// One tap ticks, a second takes the tick back, and a third leaves it ticked for the
		// answer.
		employees.performItemClick(null, 0, 0);
		employees.performItemClick(null, 0, 0); // a second tap takes the tick back
		assertEquals(0, ((EmployeeEntity) employees.getAdapter().getItem(0)).is_selected);
		employees.performItemClick(null, 0, 0);
		people.findViewById(R.id.title_right_layout).performClick();
		back(people, departments);
		back(departments, web);
		// The picked employees come back as an array with custid, name, position and an avatar
		// URL.
		JSONArray picked = new JSONArray(answer(web, id));
		assertEquals(1, picked.length());
		JSONObject person = picked.getJSONObject(0);
		assertEquals(String.valueOf(worker.custId), person.getString("custid"));
		assertEquals("张三", person.getString("name"));
		assertEquals("工程师", person.getString("position"));
		assertEquals(APIConfiguration.getAvatarUrlNormal(String.valueOf(worker.custId), 1), person.getString("iconUrl"));
	}

	@Test
	public void thePageGetsThePickedPhotoUploaded() throws Exception {
		OaWebViewActivity web = page("expense.html");
		// The page names the upload address in its request data.
		String upload = flow.servers.api.baseUrl() + "Oa/Oa/upload";
		String id = call(web, "photoSelect", new JSONObject().put("uploadUrl", upload).toString());
		// The bottom dialog's second entry opens the gallery, allowed one photo.
		ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_second).performClick();
		IntentForResult gallery = started(web);
		assertEquals(PhotoActivity.class.getName(), gallery.intent.getComponent().getClassName());
		assertEquals(1, gallery.intent.getIntExtra("max_select_count", 0));

		File photo = File.createTempFile("receipt", ".jpg");
		// A real 1600 by 1200 JPEG, so the size the server stores can be compared.
		ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		ArrayList<PhotoItem> chosen = new ArrayList<PhotoItem>();
		chosen.add(new PhotoItem(photo.getPath(), photo.getName(), String.valueOf(photo.length())));
		// Delivers the gallery's result with the chosen photo under "gl_arr".
		shadowOf(web).callOnActivityResult(gallery.requestCode, Activity.RESULT_OK, new Intent().putExtra("gl_arr", chosen));
		// The upload runs asynchronously, so the answer is polled for.
		waitFor(() -> answer(web, id) != null);
		// the page shows it from the file address
		JSONObject file = new JSONObject(answer(web, id));
		URL shown = new URL(APIConfiguration.getFileDownloadPath(file.getString("fileid"), file.getString("filehash")));
		BufferedImage sent = ImageIO.read(shown);
		// Downloaded from the file address built from the answer's fileid and filehash, its
		// longest side is 720, so the app scaled the 1600 by 1200 photo down before sending it.
		assertEquals(720, Math.max(sent.getWidth(), sent.getHeight()));
	}
}
