/*
 * Sends the join request for a chat id, with the user's id and token in the query.
 * InvokeResultReader reads only the common fields of the answer, so the empty result type carries
 * nothing beyond what HttpInvokeResult holds; getOutput returns it typed.
 */
package com.quavatro.yihengim.invokeitems.talk;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;
import com.quavatro.yihengim.invokeitems.InvokeResultReader;

/** Asks the group owner to let the user join. */
public class ApplyJoinGroupInvokeItem extends BaseHttpInvokeItem {
	public ApplyJoinGroupInvokeItem(String chatId) {
		SetUrl(APIConfiguration.getBaseUrl() + "Chat/Chat/applyJoinChat?chatid=" + chatId + "&" + APIConfiguration.getCustIdAndToken());
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		ApplyJoinGroupInvokeItemResult result = new ApplyJoinGroupInvokeItemResult();
		InvokeResultReader.read(result, responseBody);
		return result;
	}

	public class ApplyJoinGroupInvokeItemResult extends HttpInvokeResult {
	}

	@Override
	public ApplyJoinGroupInvokeItemResult getOutput() {
		return (ApplyJoinGroupInvokeItemResult) GetResultObject();
	}
}
