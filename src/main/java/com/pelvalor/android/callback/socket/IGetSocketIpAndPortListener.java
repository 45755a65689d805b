/*
 * Receives an IP address string and an integer port together in one call.
 */
package com.pelvalor.android.callback.socket;

public interface IGetSocketIpAndPortListener {

    void onGetSocketIpAndPort(String ip, int port);
}
