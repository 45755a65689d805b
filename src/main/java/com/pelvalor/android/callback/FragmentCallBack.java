/*
 * Callback that receives a group tag together with its message count.
 */
package com.pelvalor.android.callback;

public interface FragmentCallBack {

    void updateMsgCount(String group_tag, int msg_count);
}
