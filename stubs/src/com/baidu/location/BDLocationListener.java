// Stand-in for the Baidu location SDK's result listener; LocationClient calls it with each fix, or null when none can be had.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
