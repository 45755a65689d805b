package com.quavatro.yihengim.activity.map.baidu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.mapapi.search.geocode.GeoCoder;
import com.pelvalor.android.weight.utils.baidumap.BaiDuMapUtil;
import com.pelvalor.android.weight.utils.baidumap.BaiduLoacationUtil;
import com.quavatro.yihengim.R;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two place pickers return the device's fix in the coordinates their callers convert from. */
@RunWith(RobolectricTestRunner.class)
public class LocationPickersTest {
	private static final double LAT = 39.9087, LNG = 116.3975;

	@Before
	public void setPosition() throws Exception {
		// one location wrapper per process: drop the one an earlier test's application made
		Field instance = BaiduLoacationUtil.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LAT);
		fix.setLongitude(LNG);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "北京市东城区天安门");
		shadowOf(GeoCoder.geocoder(app)).setFromLocation(Collections.singletonList(address));
	}

	private Intent pick(Class<? extends Activity> picker) {
		Activity activity = Robolectric.buildActivity(picker).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.title_right_layout).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	@Test
	public void chatLocationIsTheFixInGcj02() {
		Intent data = pick(LocationReportActivity.class);
		assertEquals(LAT, data.getExtras().getDouble("locationlat"), 1e-5);
		assertEquals(LNG, data.getExtras().getDouble("locationlng"), 1e-5);
		assertEquals("北京市东城区天安门", data.getExtras().getString("addr"));
	}

	@Test
	public void attendancePlaceIsTheFixInBd09() {
		Intent data = pick(LocationDemo.class);
		double[] bd = BaiDuMapUtil.gaodeToBaidu(LAT, LNG);
		assertEquals(bd[0], data.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(bd[1], data.getDoubleExtra("longitude", 0), 1e-9);
		assertEquals("北京市东城区天安门", data.getStringExtra("address"));
	}
}
