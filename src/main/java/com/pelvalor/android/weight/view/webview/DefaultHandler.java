package com.pelvalor.android.weight.view.webview;

/**
 * Answers the page's messages that name no registered handler (its send(), or an unknown name)
 * with an empty string.
 */
public class DefaultHandler implements BridgeHandler {

	@Override
	public void handler(String data, CallBackFunction function) {
		if (function != null) {
			function.onCallBack("");
		}
	}
}
