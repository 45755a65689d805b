/*
 * Sends the device's position from a one-to-one chat and opens a position received from another
 * user, with the demo account logged in and connected to the socket server, and a second account
 * attached through a RawClient to act as the other side. setUp keeps an order: the peer's token
 * exists before its client connects, the push connection is online before messages flow, and
 * Device is reset before a fix is set. The first test reads what the peer receives; the second
 * injects a peer message and follows its chat row into the map screen.
 */
package com.quavatro.yihengim.activity.map.baidu;

import static com.quavatro.yihengim.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.pelvalor.android.protocol.MsgTalkRecv;
import com.pelvalor.android.weight.utils.baidumap.BaiDuMapUtil;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.RawClient;
import com.quavatro.yihengim.ScreenRig;
import com.quavatro.yihengim.TestSupport;
import com.quavatro.yihengim.activity.PushServiceConn;
import com.quavatro.yihengim.activity.talk.MessageListActivity;
import com.quavatro.yihengim.activity.talk.MessageListHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubserver.ServerState;

/** A place sent in a one-to-one chat from its "more" panel, and a received one opened on the map. */
@RunWith(RobolectricTestRunner.class)
public class ChatLocationTest {
	/**
	 * Fed to the device as a GPS fix and compared back within 1e-5.
	 */
	private static final double LAT = 39.9087, LNG = 116.3975;
	private static final String PLACE = "北京市东城区天安门";
	private ScreenRig rig;
	private ServerState.Account me;
	private ServerState.Account peer;
	private RawClient peerClient;

	@Before
	public void setUp() throws Exception {
		rig = new ScreenRig();
		me = rig.servers.state.accountsByMobile.get(ServerState.DEMO_MOBILE);
		peer = rig.servers.state.addAccount("13900000002", "secret2", "peer");
		rig.servers.state.issueToken(peer);
		// The app logs in as the demo account, which ServerState already holds, before the push
		// connection starts.
		TestSupport.login(ServerState.DEMO_MOBILE, ServerState.DEMO_PASSWORD);
		PushServiceConn.getInstance(rig.app).startConn();
		waitFor(() -> rig.servers.socket.isOnline(me.custId));
		peerClient = new RawClient(rig.servers.socket, peer);
		// One read right after connecting, before the tests use the client.
		peerClient.read();
		Device.reset();
		Device.at(LAT, LNG, PLACE);
	}

	@After
	public void tearDown() throws Exception {
		peerClient.close();
		rig.stop();
	}

	/** The chat with the peer, as their detail screen opens it. */
	private MessageListActivity chat() {
		// The extras name the peer by custId, with chatType "1" and a display name.
		return ScreenRig.open(MessageListActivity.class, new Intent().setClass(rig.app, MessageListActivity.class)
				.putExtra("chat_id", String.valueOf(peer.custId)).putExtra("chatType", "1").putExtra("stranger_name", "peer"));
	}

	@Test
	public void myPlaceIsSentFromTheMorePanel() throws Exception {
		MessageListActivity chat = chat();
		ScreenRig.click(chat, R.id.addMoreBtn);
		ViewPager more = (ViewPager) chat.findViewById(R.id.more_list_viewpager);
		GridView actions = (GridView) more.getChildAt(0).findViewById(R.id.yutumei_gridview);
		// Position 2 on the more panel's first page is the entry that starts
		// LocationReportActivity for a result, which the next lines rely on.
		actions.getAdapter().getView(2, null, actions).findViewById(R.id.type_btn).performClick();
		IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
		LocationReportActivity map = ScreenRig.open(LocationReportActivity.class, asked.intent);
		// Waits until the geocoded address for the fix shows in the map's bubble.
		waitFor(() -> PLACE.equals(((TextView) map.findViewById(R.id.map_bubbleText)).getText().toString()));
		map.findViewById(R.id.title_right_layout).performClick();
		// The confirm button only sets the map screen's result; it is handed to the chat here,
		// then the looper is idled so the chat sends it.
		shadowOf(chat).receiveResult(asked.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		// The peer's next read is the sent message; its content is itself JSON.
		JSONObject sent = new JSONObject(((MsgTalkRecv) peerClient.read()).content);
		// The message type asserted for a sent place.
		assertEquals(17, sent.getInt("type"));
		assertEquals(PLACE, sent.getString("content"));
		assertEquals(LAT, sent.getDouble("latitude"), 1e-5);
		assertEquals(LNG, sent.getDouble("longitude"), 1e-5);
	}

	@Test
	public void aReceivedPlaceOpensOnTheMap() throws Exception {
		MessageListActivity chat = chat();
		// Latitude and longitude arrive as strings.
		peerClient.send(me.custId, "{\"type\":17,\"content\":\"王府井\",\"latitude\":\"39.915\",\"longitude\":\"116.404\","
				+ "\"from_cust_name\":\"peer\",\"from_cust_id\":" + peer.custId + "}");
		ListView list = (ListView) chat.findViewById(R.id.listView);
		// The ListView wraps the message adapter, so it is unwrapped to count rows and read their
		// view types.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Waits until the newest row is drawn as a received location.
		waitFor(() -> rows.getCount() > 0 && rows.getItemViewType(rows.getCount() - 1) == MessageListHelper.TALK_RECEIVED_LOCATION);
		// Tapping the row's group view starts the navigation screen.
		rows.getView(rows.getCount() - 1, null, list).findViewById(R.id.group).performClick();
		LocationNavigationActivity shown = ScreenRig.open(LocationNavigationActivity.class, shadowOf(chat).getNextStartedActivity());
		BaiduMap map = ((MapView) shown.findViewById(R.id.get_now_addresss_map_view)).getMap();
		waitFor(() -> map.getCenter() != null);
		// The expected point is the received coordinates run through BaiDuMapUtil.gaodeToBaidu, so
		// the map centre and marker must show the converted values, not the raw ones, to 1e-9.
		double[] bd = BaiDuMapUtil.gaodeToBaidu(39.915, 116.404);
		assertEquals(bd[0], map.getCenter().latitude, 1e-9);
		assertEquals(bd[1], map.getCenter().longitude, 1e-9);
		assertEquals(bd[0], map.getMarkers().get(0).getPosition().latitude, 1e-9);
		// The bubble must show the address Device gave the geocoder, not the name in the received
		// message.
		assertEquals(PLACE, ((TextView) shown.findViewById(R.id.map_bubbleText)).getText().toString());
	}
}
