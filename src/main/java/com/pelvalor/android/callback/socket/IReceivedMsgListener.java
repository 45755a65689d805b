/*
 * Handler with one method per kind of socket traffic: received messages with sync and offline
 * flags, kick messages, integer login status codes, heartbeats and send-status reports.
 */
package com.pelvalor.android.callback.socket;

import com.pelvalor.android.protocol.MsgTalkSendStatus;
import com.pelvalor.android.protocol.QyxMsg;

public interface IReceivedMsgListener {

    void RecvMsg(QyxMsg msg, boolean isSync, boolean isOffline);

    void KickMsg(QyxMsg msg);

    void LoginStatusMsg(int code);

    void HeartBaetMsg();

    void SendStatusMsg(MsgTalkSendStatus msgTalkSendStatus);
}
