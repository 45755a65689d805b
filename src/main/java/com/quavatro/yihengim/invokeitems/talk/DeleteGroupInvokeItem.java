/*
 * Calls the delete endpoint for a chat id, with the user's id and token appended.
 * InvokeResultReader reads only the common fields back into DeleteGroupResult, which adds none of
 * its own; getOutput returns it typed.
 */
package com.quavatro.yihengim.invokeitems.talk;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;
import com.quavatro.yihengim.invokeitems.InvokeResultReader;

/** Dismisses a group (its creator only). */
public class DeleteGroupInvokeItem extends BaseHttpInvokeItem {
	public DeleteGroupInvokeItem(String chat_id) {
		SetUrl(APIConfiguration.getBaseUrl() + "Chat/Chat/deleteChat?chatid=" + chat_id + "&" + APIConfiguration.getCustIdAndToken());
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		DeleteGroupResult result = new DeleteGroupResult();
		InvokeResultReader.read(result, responseBody);
		return result;
	}

	public class DeleteGroupResult extends HttpInvokeResult {
	}

	@Override
	public DeleteGroupResult getOutput() {
		return (DeleteGroupResult) GetResultObject();
	}
}
