/*
 * Reports a login outcome as a single integer status code.
 */
package com.pelvalor.android.callback.socket;

public interface ILoginSocketListener {

    void LoginStatus(int status);
}
