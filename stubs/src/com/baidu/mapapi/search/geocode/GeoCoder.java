// Stand-in for the Baidu map SDK's GeoCoder: reverse geocoding hands on to Android's Geocoder (with the context
// SDKInitializer keeps) and answers through the caller's listener. The BD-09 point is shifted back to the GCJ-02
// position Android's location services use (see LocationClient) before it is looked up. All look-ups, LocationClient's
// addresses too, go through one android.location.Geocoder per application, geocoder(context); on Robolectric a run
// gives it its addresses with shadowOf(GeoCoder.geocoder(context)).setFromLocation(addresses).
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.pelvalor.android.weight.utils.baidumap.BaiDuMapUtil;

import java.io.IOException;
import java.util.List;

public class GeoCoder {
    private static Geocoder geocoder;
    private static Context geocoderContext;
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        LatLng at = option.location;
        double[] device = BaiDuMapUtil.baiduToGaode(at.latitude, at.longitude);
        // Unlike the Baidu SDK, which queries its service and calls the listener later, both the
        // look-up and the callback run inside this call on the caller's thread.
        String address = addressOf(SDKInitializer.getContext(), device[0], device[1]);
        if (listener != null) {
            listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(at, address));
        }
    }

    public static synchronized Geocoder geocoder(Context context) {
        if (geocoderContext != context.getApplicationContext()) {
            geocoderContext = context.getApplicationContext();
            geocoder = new Geocoder(geocoderContext);
        }
        return geocoder;
    }

    /** The address lines Android's Geocoder gives for a position, joined; "" when it knows none. */
    public static String addressOf(Context context, double latitude, double longitude) {
        if (context == null || !Geocoder.isPresent()) {
            return "";
        }
        try {
            List<Address> found = geocoder(context).getFromLocation(latitude, longitude, 1);
            if (found == null || found.isEmpty()) {
                return "";
            }
            Address address = found.get(0);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                text.append(address.getAddressLine(i));
            }
            return text.toString();
        } catch (IOException e) {
            return "";
        }
    }
}
