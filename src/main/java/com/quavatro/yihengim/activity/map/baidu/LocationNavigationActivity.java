/*
 * Shows on a Baidu map a point passed in through the intent, with its address looked up by reverse
 * geocoding. onCreate reads the point from the "mineLng" and "mineLat" extras, converts it and
 * starts a location request. When a fix arrives, the device position is drawn as the my-location
 * dot and a message to myHandler calls searchAddress. searchAddress looks up the passed-in point,
 * not the device position. onGetReverseGeoCodeResult then places the marker, fills the address
 * text and pans the camera. The is_exit and isFirstLoc flags keep late or repeated callbacks from
 * redrawing.
 */
package com.quavatro.yihengim.activity.map.baidu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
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
import com.pelvalor.android.weight.utils.baidumap.BaiDuMapUtil;
import com.pelvalor.android.weight.utils.baidumap.IGetLocationListener;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;

public class LocationNavigationActivity extends Activity implements
		OnGetGeoCoderResultListener {

	// 地址显示
	private TextView showAddr;
	// 地图坐标
	private double endLatitude = 0.0;
	/**
	 * Both stay 0.0 when either extra is missing or empty, so the look-up and marker then use
	 * latitude 0, longitude 0.
	 */
	private double endLongitude = 0.0;

	// 地图相关
	MapView mMapView;
	BaiduMap mBaiduMap;
	/**
	 * Created in onCreate, with this activity registered as its result listener.
	 */
	GeoCoder mSearch = null;
	// 当前位置图标
	BitmapDescriptor mCurrentMarker;
	RadioGroup.OnCheckedChangeListener radioButtonListener;
	/**
	 * Cleared after the first reverse-geocode result, so repeated location fixes add only one
	 * marker.
	 */
	boolean isFirstLoc = true;

	/**
	 * Set by back() before finish(), so a location callback arriving during shutdown skips the map
	 * and the search.
	 */
	boolean is_exit = false;

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Code 0 is the only message handled; getLocation posts it after each accepted fix.
			if (msg.what == 0) {
				searchAddress();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance_2().addActivity(this);

		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_location_navigation);
		showAddr = (TextView) findViewById(R.id.map_bubbleText);

		TextView title = (TextView) findViewById(R.id.title_textview);
		title.setText(getResources().getString(R.string.look_location));

		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		// Coordinates are replaced only when both extras are non-empty; one alone leaves the
		// defaults.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("mineLng"))
				&& !TextUtils.isEmpty(getIntent().getStringExtra("mineLat"))) {
			endLongitude = Double
					.parseDouble(getIntent().getStringExtra("mineLng"));// 显示地址的经度
			endLatitude = Double
					.parseDouble(getIntent().getStringExtra("mineLat"));// 显示地址的纬度

			// The converter returns latitude at index 0 and longitude at index 1, which the next
			// two lines copy back.
			double[] end = BaiDuMapUtil.gaodeToBaidu(endLatitude, endLongitude);
			endLatitude = end[0];
			endLongitude = end[1];
		}
		mMapView = (MapView) findViewById(R.id.get_now_addresss_map_view);
		// 地图初始化
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		float zoomLevel = 16.0f;
		MapStatusUpdate zoomUpdate = MapStatusUpdateFactory.zoomTo(zoomLevel);
		mBaiduMap.animateMapStatus(zoomUpdate);
		// The map needs to be set up and my-location enabled first, because the location callback
		// writes to mBaiduMap.
		getLocation();

		
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 back();
			}
		});
	}

	private void getLocation() {
		QYXApplication.getInstance_2().GetBaiduLoacationUtil()
				.getLoaction(new IGetLocationListener() {

					@Override
					public void onSuccess(BDLocation location) {
						// Checking both flags covers an exit through back() as well as any other
						// path to finishing.
						if (!is_exit && !LocationNavigationActivity.this.isFinishing()) {
							// 加入坐标到地图
							MyLocationData locData = new MyLocationData.Builder().latitude(location.getLatitude()).longitude(location.getLongitude()).build();
							mBaiduMap.setMyLocationData(locData);

							// Reverse geocoding goes through myHandler, so searchAddress
							// runs on the thread that created the activity rather than on the
							// callback's thread.
							Message msg = myHandler.obtainMessage();
							msg.what = 0;
							myHandler.sendMessage(msg);
						}
					}

					// With no fix, no message is posted, so no search runs and the map shows no
					// marker or address.
					@Override
					public void onFail() {
					}

				});
	}

	@Override
	protected void onPause() {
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
		// 退出时销毁定位
		if (mBaiduMap != null) {
			mBaiduMap.setMyLocationEnabled(false);
		}
		// 释放地图
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		QYXApplication.getInstance_2().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// back() sets is_exit before the default handling closes the activity.
		back();
		super.onBackPressed();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Only the first result adds the marker and moves the camera. Later results from repeated
		// fixes are ignored. A failed look-up has no location, so the marker stands on the point
		// that was looked up.
		if (isFirstLoc) { // 显示地点
			mBaiduMap
					.addOverlay(new MarkerOptions()
							.position(result.getLocation() != null ? result.getLocation() : new LatLng(endLatitude, endLongitude))
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.map_point_navigation)));
			// An empty address leaves the bubble text as it was.
			if (!TextUtils.isEmpty(result.getAddress())) {
				showAddr.setText(result.getAddress());
			}
			isFirstLoc = false;
			// 定点
			LatLng ll = new LatLng(endLatitude, endLongitude);
			MapStatusUpdate locationUpdate = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(locationUpdate);
		}
	}

	public void searchAddress() {
		LatLng ptCenter = new LatLng(endLatitude, endLongitude);
		// 反Geo搜索
		mSearch.reverseGeoCode(new ReverseGeoCodeOption()
				.location(ptCenter));
	}
	/**
	 * Shared by the back button and the system back key.
	 */
	private void back(){
		is_exit = true;
		finish();
	}
}
