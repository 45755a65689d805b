/*
 * Reuses LocationDemo's whole map flow for sharing a place in a chat, changing only the two labels
 * and the returned extras.
 */
package com.quavatro.yihengim.activity.map.baidu;

import android.content.Intent;

import com.pelvalor.android.weight.utils.baidumap.BaiDuMapUtil;
import com.quavatro.yihengim.R;

/**
 * Sends my place in a chat: the current fix as LocationDemo takes it, returned as
 * "locationlat"/"locationlng" in GCJ-02 (what LocationNavigationActivity shows) and "addr", the
 * message's text.
 */
public class LocationReportActivity extends LocationDemo {

	@Override
	protected Intent getResult(double latitude, double longitude, String address) {
		// The BD-09 fix is converted first. Index 0 of the result is read as latitude and index 1
		// as longitude.
		double[] gcj = BaiDuMapUtil.baiduToGaode(latitude, longitude);
		Intent data = new Intent();
		data.putExtra("locationlat", gcj[0]);
		data.putExtra("locationlng", gcj[1]);
		data.putExtra("addr", address);
		return data;
	}

	@Override
	protected int getTitleId() {
		return R.string.action_location;
	}

	@Override
	protected int getSureId() {
		return R.string.send;
	}
}
