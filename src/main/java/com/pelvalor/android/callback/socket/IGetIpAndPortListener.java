/*
 * getip returns nothing and takes a callback object, through which the ip and port are passed
 * back.
 */
package com.pelvalor.android.callback.socket;

public interface IGetIpAndPortListener {

    void getip(IGetSocketIpAndPortListener listener);
}
