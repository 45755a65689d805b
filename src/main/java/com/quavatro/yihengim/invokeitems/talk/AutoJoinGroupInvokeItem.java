/*
 * Calls the direct join endpoint for a chat id, with the user's id and token in the query.
 * ApplyJoinGroupInvokeItem uses a different endpoint, the request to the owner. Only the common
 * result fields are read back through InvokeResultReader.
 */
package com.quavatro.yihengim.invokeitems.talk;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;
import com.quavatro.yihengim.invokeitems.InvokeResultReader;

/** Joins a group. */
public class AutoJoinGroupInvokeItem extends BaseHttpInvokeItem {
	public AutoJoinGroupInvokeItem(String chatId) {
		SetUrl(APIConfiguration.getBaseUrl() + "Chat/Chat/joinChat?chatid=" + chatId + "&" + APIConfiguration.getCustIdAndToken());
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		AutoJoinGroupInvokeItemResult result = new AutoJoinGroupInvokeItemResult();
		InvokeResultReader.read(result, responseBody);
		return result;
	}

	public class AutoJoinGroupInvokeItemResult extends HttpInvokeResult {
	}

	@Override
	public AutoJoinGroupInvokeItemResult getOutput() {
		return (AutoJoinGroupInvokeItemResult) GetResultObject();
	}
}
