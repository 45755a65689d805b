/*
 * Transfers a chat to another member. The chat id and the new manager's customer id go in the
 * query, followed by the current user's id and token. Only the common result fields are read back,
 * into a result type with no fields of its own.
 */
package com.quavatro.yihengim.invokeitems.talk;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;
import com.quavatro.yihengim.invokeitems.InvokeResultReader;

/** Hands a group over to another member. */
public class SetGroupNewManagerInvokeItem extends BaseHttpInvokeItem {
	public SetGroupNewManagerInvokeItem(String chatId, String custId) {
		SetUrl(APIConfiguration.getBaseUrl() + "Chat/Chat/transferChat?chatid=" + chatId + "&custid=" + custId + "&" + APIConfiguration.getCustIdAndToken());
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		SetGroupNewManagerInvokeItemResult result = new SetGroupNewManagerInvokeItemResult();
		InvokeResultReader.read(result, responseBody);
		return result;
	}

	public class SetGroupNewManagerInvokeItemResult extends HttpInvokeResult {
	}

	@Override
	public SetGroupNewManagerInvokeItemResult getOutput() {
		return (SetGroupNewManagerInvokeItemResult) GetResultObject();
	}
}
