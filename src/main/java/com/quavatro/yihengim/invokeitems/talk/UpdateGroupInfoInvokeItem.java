/*
 * Picks the endpoint and the parameter name from type. It then sends the chat id and the new text
 * as request parameters, with the user's id and token in the query.
 */
package com.quavatro.yihengim.invokeitems.talk;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;
import com.quavatro.yihengim.invokeitems.InvokeResultReader;

import java.util.HashMap;

/** Changes a group: type 1 its name, 2 the user's name in it, 3 its introduction. */
public class UpdateGroupInfoInvokeItem extends BaseHttpInvokeItem {
	public UpdateGroupInfoInvokeItem(String chat_id, String name, int type) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("chatid", chat_id);
		// Types 1 and 3 both use updateChat and differ only in the parameter name. Type 2 uses
		// updateChatNickname with nickname. Any other type, for example 0 or 4, falls to the else
		// branch and is sent as a name change.
		String action = "updateChat";
		if (type == 2) {
			action = "updateChatNickname";
			params.put("nickname", name);
		} else if (type == 3) {
			params.put("introduce", name);
		} else {
			params.put("chatname", name);
		}
		SetUrl(APIConfiguration.getBaseUrl() + "Chat/Chat/" + action + "?" + APIConfiguration.getCustIdAndToken());
		SetRequestParams(params);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		UpdateGroupInfoInvokeItemResult result = new UpdateGroupInfoInvokeItemResult();
		InvokeResultReader.read(result, responseBody);
		return result;
	}

	public class UpdateGroupInfoInvokeItemResult extends HttpInvokeResult {
	}

	@Override
	public UpdateGroupInfoInvokeItemResult getOutput() {
		return (UpdateGroupInfoInvokeItemResult) GetResultObject();
	}
}
