/*
 * Callback pair that receives either a located BDLocation or a failure.
 */
package com.pelvalor.android.weight.utils.baidumap;

import com.baidu.location.BDLocation;

/**
 * 定位时回掉
 */
public interface IGetLocationListener {
    /**
     * 定位成功时回掉
     */
    void onSuccess(BDLocation location);

    void onFail();
}
