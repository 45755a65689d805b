// Stand-in for the Baidu location SDK's fix: a position with the address Android's Geocoder gave for it.
package com.baidu.location;

public class BDLocation {
    private double latitude;
    private double longitude;
    private String addrStr;

    public BDLocation(double latitude, double longitude, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    /** Always 0: this stand-in reports a missing fix as a null location, never as an error type. */
    public int getLocType() {
        // The Baidu SDK instead returns a result code here that tells the kinds of fix apart from
        // failures.
        return 0;
    }
}
