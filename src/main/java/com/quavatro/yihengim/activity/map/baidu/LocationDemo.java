/*
 * Waits for one fix from the application's Baidu location helper, shows it on the map, then
 * reverse-geocodes it to fill the address bubble. The fix and the address arrive in two separate
 * callbacks, so point and address are set at different times, and the title button reads both.
 * getResult, getTitleId and getSureId are the hooks a subclass overrides to change the returned
 * extras and the labels while keeping this map flow.
 */
package com.quavatro.yihengim.activity.map.baidu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.pelvalor.android.weight.utils.baidumap.IGetLocationListener;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;

/**
 * Takes the device's current place for the attendance settings: the fix is shown on the map with
 * its address, and the title bar's button returns it as "latitude"/"longitude" (BD-09, the callers
 * convert them) and "address".
 */
public class LocationDemo extends Activity implements OnGetGeoCoderResultListener {

	private TextView showAddr;
	MapView mMapView;
	BaiduMap mBaiduMap;
	GeoCoder mSearch = null;
	/** The fix in BD-09; null until one arrives, and the button does nothing till then. */
	private LatLng point;
	/**
	 * The address stays empty until a reverse-geocode result carries a non-empty one. A tap
	 * between the fix and that result therefore returns an empty address.
	 */
	private String address = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance_2().addActivity(this);

		// This runs before setContentView because the layout inflates a MapView, and the Baidu SDK
		// must be initialised before that happens.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_location_navigation);
		showAddr = (TextView) findViewById(R.id.map_bubbleText);
		((TextView) findViewById(R.id.title_textview)).setText(getTitleId());
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_right_tv)).setText(getSureId());

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		mMapView = (MapView) findViewById(R.id.get_now_addresss_map_view);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// Zoom level 16 is set before any fix arrives. The later move in the reverse-geocode
		// callback only recentres the map.
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));

		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the first fix there is nothing to return, so the tap is ignored rather
				// than finishing with no result.
				if (point != null) {
					setResult(RESULT_OK, getResult(point.latitude, point.longitude, address));
					finish();
				}
			}
		});

		QYXApplication.getInstance_2().GetBaiduLoacationUtil().getLoaction(new IGetLocationListener() {
			@Override
			public void onSuccess(BDLocation location) {
				// The fix may arrive after the user has left. The guard keeps it from touching the
				// map or starting a search at that point.
				if (isFinishing()) {
					return;
				}
				mBaiduMap.setMyLocationData(new MyLocationData.Builder().latitude(location.getLatitude()).longitude(location.getLongitude()).build());
				point = new LatLng(location.getLatitude(), location.getLongitude());
				// The answer comes back to onGetReverseGeoCodeResult, because this activity was
				// registered as the GeoCoder's listener.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
			}

			@Override
			public void onFail() {
				// On failure point stays null, so the title button keeps doing nothing.
				QYXApplication.showToast(R.string.address_error);
			}
		});
	}

	/** The extras the attendance screens read. */
	protected Intent getResult(double latitude, double longitude, String address) {
		Intent data = new Intent();
		data.putExtra("latitude", latitude);
		data.putExtra("longitude", longitude);
		data.putExtra("address", address);
		return data;
	}

	protected int getTitleId() {
		return R.string.attendance_address_label;
	}

	protected int getSureId() {
		return R.string.sure;
	}

	/**
	 * Forward geocoding is never requested here, so this callback has nothing to handle.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A result without a location cannot be marked or centred on, so it is dropped whole.
		if (isFinishing() || result.getLocation() == null) {
			return;
		}
		// An empty address keeps the earlier text rather than blanking the bubble.
		if (!TextUtils.isEmpty(result.getAddress())) {
			address = result.getAddress();
			showAddr.setText(address);
		}
		mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_point_navigation)));
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
	}

	@Override
	protected void onPause() {
		// The MapView has to receive the activity's pause, resume and destroy calls so that it
		// stops and restarts drawing with the screen.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Location display is switched off while the map still exists, before the MapView itself
		// is destroyed.
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		QYXApplication.getInstance_2().removeActivity(this);
		super.onDestroy();
	}
}
