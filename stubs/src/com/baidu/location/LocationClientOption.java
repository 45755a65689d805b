// Stand-in for the Baidu location SDK's request options; LocationClient reads the coordinate type, scan span and address flag.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    boolean openGps = true;
    String coorType = "";
    int scanSpan;
    boolean needAddress;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setAddrType(String addrType) {
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /**
     * Ignored here, as setAddrType is; the Baidu SDK uses both to shape each fix.
     */
    public void setLocationMode(LocationMode mode) {
    }
}
