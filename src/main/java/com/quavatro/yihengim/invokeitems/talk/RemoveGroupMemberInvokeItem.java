/*
 * Removes members from a chat. The user's id and token go in the URL query, while the chat id and
 * the comma-joined customer ids go in the request parameter map. Only the common result fields are
 * read back.
 */
package com.quavatro.yihengim.invokeitems.talk;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;
import com.quavatro.yihengim.invokeitems.InvokeResultReader;

import java.util.HashMap;

/** Removes members (comma list) from a group. */
public class RemoveGroupMemberInvokeItem extends BaseHttpInvokeItem {
	public RemoveGroupMemberInvokeItem(String chatId, String custIds) {
		SetUrl(APIConfiguration.getBaseUrl() + "Chat/Chat/delChatCusts?" + APIConfiguration.getCustIdAndToken());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("chatid", chatId);
		// custIds is passed on as one string, such as "12,34"; it is not split or checked here.
		params.put("custids", custIds);
		SetRequestParams(params);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		RemoveGroupMemberInvokeItemResult result = new RemoveGroupMemberInvokeItemResult();
		InvokeResultReader.read(result, responseBody);
		return result;
	}

	public class RemoveGroupMemberInvokeItemResult extends HttpInvokeResult {
	}

	@Override
	public RemoveGroupMemberInvokeItemResult getOutput() {
		return (RemoveGroupMemberInvokeItemResult) GetResultObject();
	}
}
