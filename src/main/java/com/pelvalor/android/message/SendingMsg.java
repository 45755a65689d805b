/*
 * Pairs a QyxMsg with a sent flag, which starts as false.
 */
package com.pelvalor.android.message;

import com.pelvalor.android.protocol.QyxMsg;

public class SendingMsg {
	public boolean is_sended=false;
	public QyxMsg msg;
}
