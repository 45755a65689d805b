// Stand-in for the Baidu map SDK's map controller: it draws nothing and keeps the state the callers set
// (centre, zoom, my-location data and the markers added), readable through its getters.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private LatLng center;
    private float zoom;
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        // The change takes effect at once instead of being animated over time as in the Baidu SDK,
        // so the getters see it straight after the call.
        if (update.target != null) {
            center = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
    }

    public void addOverlay(MarkerOptions marker) {
        markers.add(marker);
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public MyLocationData getMyLocationData() {
        return myLocationData;
    }

    public LatLng getCenter() {
        return center;
    }

    public float getZoom() {
        return zoom;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }
}
