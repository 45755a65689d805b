/*
 * Wraps one shared Baidu LocationClient so callers can ask for a location fix and get it back
 * through IGetLocationListener. A request stores the listener, resets the retry budget, and then
 * either starts the client or asks it for a new fix. The SDK then calls MyLocationListenner, which
 * sorts each result into success, failure or retry and posts a message code to the handler. The
 * handler then calls the stored listener or requests again. The listener, retry count and
 * coordinate flag are shared fields, so each new request replaces the previous listener and
 * settings.
 */
package com.pelvalor.android.weight.utils.baidumap;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduLoacationUtil {
    LocationClient mLocClient;
    private MyLocationListenner myListener = new MyLocationListenner();
    private IGetLocationListener getLocationListener;
    /**
     * Retries left for the current request; each public request resets it to 3, and only a
     * location of type 63 decrements it.
     */
    private int try_count = 3;
    private static volatile BaiduLoacationUtil instance;
    private boolean isGoogleLoc = false;//是否使用谷歌经纬度

    private BaiduLoacationUtil(Context context) {
        mLocClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Scan interval of 1000 * 60 * 5 = 300000 ms, which is five minutes.
        option.setScanSpan(1000 * 60 * 5);
        option.setAddrType("all");// 返回的定位结果包含地址信息
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mLocClient.registerLocationListener(myListener);
        mLocClient.setLocOption(option);
    }

    /**
     * Double-checked locking on the volatile field creates the client once; the context is used
     * only on that first call, and contexts passed later are ignored.
     */
    public static BaiduLoacationUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (BaiduLoacationUtil.class) {
                if (instance == null) {
                    instance = new BaiduLoacationUtil(context);
                }
            }
        }
        return instance;
    }

    /**
     * 包含定位信息（百度经纬度）
     *
     * @param getLocationListener 定位回掉
     */
    public void getLoaction(IGetLocationListener getLocationListener) {
        // The flag is read only when a result arrives, so it also applies to any later result
        // until the next request changes it.
        isGoogleLoc = false;
        try_count = 3;
        this.getLocationListener = getLocationListener;
        getLoaction();
    }

    /**
     * 包含定位信息(谷歌经纬度)
     *
     * @param getLocationListener 定位回掉
     */
    public void getGoogleLoaction(IGetLocationListener getLocationListener) {
        isGoogleLoc = true;
        try_count = 3;
        this.getLocationListener = getLocationListener;
        getLoaction();
    }

    /**
     * Starts the client on first use; once it is started, this asks for a fresh fix instead.
     * Retries from the handler call this directly and do not reset try_count.
     */
    private void getLoaction() {
        if (!mLocClient.isStarted()) {
            mLocClient.start();
        } else {
            mLocClient.requestLocation();
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that first
     * calls getInstance. Message codes are 0 for success, 2 for failure and 3 for retry.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                if (getLocationListener != null) {
                    getLocationListener.onSuccess((BDLocation) msg.obj);
                }
            } else if (msg.what == 2) {
                if (getLocationListener != null) {
                    getLocationListener.onFail();

                }
            } else if (msg.what == 3) {
                getLoaction();
            }
        }

    };

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                handler.sendEmptyMessage(2);
                return;
            }

            // 异常
            if ((location.getLocType() == 63)) {
                // With try_count starting at 3 on each request, the first two type-63 results retry
                // and the third reports failure.
                try_count--;
                if (try_count > 0) {
                    // The retry goes through the handler, so getLoaction runs on the handler's
                    // thread rather than inside the SDK callback.
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(2);
                }
                return;
            }
            double lLatitude = location.getLatitude(); // 获取纬度信息
            double lLongitude = location.getLongitude(); // 获取经度信息
            if (lLatitude == 0 || lLongitude == 0) {
                //经纬度为0，认为定位失败
                handler.sendEmptyMessage(2);
                return;
            }
            double[] lat_lng = null;
            if (isGoogleLoc) {
                //使用谷歌经纬度
                lat_lng = BaiDuMapUtil.baiduToGaode(lLatitude, lLongitude);
                lLatitude = lat_lng[0];
                lLongitude = lat_lng[1];
                //更新经纬度信息
                location.setLatitude(lLatitude);
                location.setLongitude(lLongitude);
            }
            Message message = new Message();
            message.what = 0;
            message.obj = location;
            handler.sendMessage(message);
        }

    }


}
