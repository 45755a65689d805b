/*
 * Receives a string payload and may reply through the given CallBackFunction.
 */
package com.pelvalor.android.weight.view.webview;

public interface BridgeHandler {

    public void handler(String data, CallBackFunction function);
}
