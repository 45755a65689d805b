/*
 * Sends the chat id plus the user's id and token to the membership check endpoint. The answer has
 * no data of its own. The caller reads membership from the status that InvokeResultReader puts
 * into the otherwise empty result.
 */
package com.quavatro.yihengim.invokeitems.talk;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;
import com.quavatro.yihengim.invokeitems.InvokeResultReader;

/** Is the user in the group? (status 0 = yes) */
public class CheckExitInGroupInvokeItem extends BaseHttpInvokeItem {
	public CheckExitInGroupInvokeItem(String chatId) {
		SetUrl(APIConfiguration.getBaseUrl() + "Chat/Chat/checkInChat?chatid=" + chatId + "&" + APIConfiguration.getCustIdAndToken());
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		CheckExitInGroupInvokeItemResult result = new CheckExitInGroupInvokeItemResult();
		InvokeResultReader.read(result, responseBody);
		return result;
	}

	public class CheckExitInGroupInvokeItemResult extends HttpInvokeResult {
	}

	@Override
	public CheckExitInGroupInvokeItemResult getOutput() {
		return (CheckExitInGroupInvokeItemResult) GetResultObject();
	}
}
