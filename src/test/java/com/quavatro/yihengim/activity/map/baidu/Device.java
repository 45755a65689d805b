/*
 * Sets where the device is, for code that reads Android's location services. reset clears
 * BaiduLoacationUtil's static instance and grants location permissions and enables GPS on the
 * current application; at gives the geocoder one address and simulates a GPS fix. Call reset
 * before at in each test.
 */
package com.quavatro.yihengim.activity.map.baidu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.mapapi.search.geocode.GeoCoder;
import com.pelvalor.android.weight.utils.baidumap.BaiduLoacationUtil;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;

/** The device's position, set through Android's location services as the Baidu stand-ins read it. */
public class Device {
	/**
	 * Process-wide, so fixes keep getting later across tests.
	 */
	private static long time = System.currentTimeMillis();

	/** A new application's location wrapper (the process keeps one, made for an earlier test's application). */
	public static void reset() throws Exception {
		Field instance = BaiduLoacationUtil.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Nulls the static "instance" field by reflection, so the next use builds one on the
		// current application.
		instance.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** A GPS fix at (lat, lng), GCJ-02, whose address Android's geocoder knows. */
	public static void at(double lat, double lng, String address) {
		Application app = RuntimeEnvironment.getApplication();
		Address known = new Address(Locale.CHINA);
		known.setAddressLine(0, address);
		// The geocoder answers with this single address whatever coordinates it is asked about.
		shadowOf(GeoCoder.geocoder(app)).setFromLocation(Collections.singletonList(known));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// Each fix is 600000 ms, ten minutes, later than the previous one.
		fix.setTime(time += 600000);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}
}
