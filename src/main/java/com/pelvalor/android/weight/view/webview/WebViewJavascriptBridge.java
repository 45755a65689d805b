/*
 * Sends string data, optionally with a callback for a string response.
 */
package com.pelvalor.android.weight.view.webview;

public interface WebViewJavascriptBridge {
	public void send(String data);

	public void send(String data, CallBackFunction responseCallback);
}
