// Stand-in for the Baidu location SDK's LocationClient. It hands on to Android's LocationManager (newest last-known
// fix of the enabled providers, then updates every scan span) and to Android's Geocoder for the address, so a run
// sets the device's position through Android's location services (on Robolectric: ShadowLocationManager
// setLastKnownLocation / simulateLocation; the address through GeoCoder.geocoder(context), see GeoCoder).
// Android's fix is taken as the GCJ-02 position the app calls "Google" coordinates; with coordinate type "bd09ll"
// it is shifted to BD-09. No enabled provider (or no permission) answers null, which callers treat as a failed fix.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.mapapi.search.geocode.GeoCoder;
import com.pelvalor.android.weight.utils.baidumap.BaiDuMapUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        try {
            for (String provider : providers()) {
                manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0, updates, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            started = false;
        }
        // Any last-known fix is delivered at once, so listeners can run before start returns; the
        // Baidu SDK delivers its fixes later from its own service.
        requestLocation();
    }

    public void requestLocation() {
        Location best = null;
        List<String> providers;
        try {
            providers = providers();
            for (String provider : providers) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
        } catch (SecurityException e) {
            providers = new ArrayList<String>();
        }
        if (best != null) {
            deliver(best);
        } else if (providers.isEmpty()) {
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                // A failed fix reaches listeners as null here, where the Baidu SDK would pass a
                // BDLocation whose type marks the error.
                listener.onReceiveLocation(null);
            }
        }
        // else the next update of the registered providers answers
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<String>(manager.getProviders(true));
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        if (!option.openGps) {
            providers.remove(LocationManager.GPS_PROVIDER);
        }
        return providers;
    }

    private void deliver(Location fix) {
        double lat = fix.getLatitude();
        double lng = fix.getLongitude();
        if ("bd09ll".equalsIgnoreCase(option.coorType)) {
            double[] bd = BaiDuMapUtil.gaodeToBaidu(lat, lng);
            lat = bd[0];
            lng = bd[1];
        }
        String address = option.needAddress ? GeoCoder.addressOf(context, fix.getLatitude(), fix.getLongitude()) : null;
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(new BDLocation(lat, lng, address));
        }
    }
}
