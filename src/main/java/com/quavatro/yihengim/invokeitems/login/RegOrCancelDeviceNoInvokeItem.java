/*
 * Only sets the URL. It picks the cancel or the register endpoint, then adds this device's Android
 * ID, the fixed device type android, and the logged-in user's id and token.
 */
package com.quavatro.yihengim.invokeitems.login;

import android.provider.Settings;

import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;

/** Registers (or, with cancel, withdraws) this device's number for the logged-in user. */
public class RegOrCancelDeviceNoInvokeItem extends BaseHttpInvokeItem {
	public RegOrCancelDeviceNoInvokeItem(boolean cancel) {
		// ANDROID_ID is read from secure settings when the object is built, so both endpoints get
		// the same id.
		String deviceNo = Settings.Secure.getString(QYXApplication.getAppContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		SetUrl(APIConfiguration.getBaseUrl() + (cancel ? "Cust/Cust/cancelDeviceNo" : "Cust/Cust/regDeviceNo")
				+ "?deviceno=" + deviceNo + "&devicetype=android&" + APIConfiguration.getCustIdAndToken());
	}
}
