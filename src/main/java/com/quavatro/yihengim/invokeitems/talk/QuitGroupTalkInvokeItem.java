/*
 * Only sets the URL: the quit endpoint with the chat id and the current user's id and token, and
 * no result type of its own.
 */
package com.quavatro.yihengim.invokeitems.talk;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;

/** Leaves a group. */
public class QuitGroupTalkInvokeItem extends BaseHttpInvokeItem {
	public QuitGroupTalkInvokeItem(String chat_id) {
		SetUrl(APIConfiguration.getBaseUrl() + "Chat/Chat/quitChat?chatid=" + chat_id + "&"
				+ APIConfiguration.getCustIdAndToken());
	}
}
