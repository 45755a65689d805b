/*
 * Declares failure with a message string and success with an untyped result object.
 */
package com.quavatro.yihengim.callback;

public interface OnCommonCallBack {

	void onFailed(String msg);

	void onSuccess(Object obj);
}
