/*
 * Single-method callback that receives a string result as its argument.
 */
package com.pelvalor.android.weight.view.webview;

public interface CallBackFunction {
	public void onCallBack(String data);
}
