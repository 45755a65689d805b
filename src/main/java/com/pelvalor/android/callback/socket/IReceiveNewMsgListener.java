/*
 * Delivers one QyxMsg, with a flag that separates group messages from other messages.
 */
package com.pelvalor.android.callback.socket;

import com.pelvalor.android.protocol.QyxMsg;

public interface IReceiveNewMsgListener {

    void onGetMsg(QyxMsg msg, boolean isGroupMsg);

}
