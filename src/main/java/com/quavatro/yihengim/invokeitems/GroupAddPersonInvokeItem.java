/*
 * Adds members to an existing group. The chat id and the member id list are sent as request
 * parameters to a URL carrying the caller's id and token, and only status and msg are read back.
 */
package com.quavatro.yihengim.invokeitems;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**添加新的群成员********/
public class GroupAddPersonInvokeItem extends BaseHttpInvokeItem {
	public GroupAddPersonInvokeItem(String chat_id, String custids) {
		String url = APIConfiguration.getBaseUrl() + "Chat/Chat/addChatCusts?"
				+ APIConfiguration.getCustIdAndToken();

		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("chatid", chat_id);
		mRequestParams.put("custids", custids);

		SetRequestParams(mRequestParams);
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GroupAddPersonInvokeItemResult result = new GroupAddPersonInvokeItemResult();
		// On invalid JSON the exception is printed and the result is returned with default fields:
		// status 0 and msg null.
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**自定义返回类**/
	public class GroupAddPersonInvokeItemResult extends HttpInvokeResult {
		public String msg;
		public int status;
	}

	/**
	 * Because this is spelled getOutPut, the inherited getOutput stays available too and returns
	 * the same object typed as HttpInvokeResult.
	 */
	public GroupAddPersonInvokeItemResult getOutPut() {
		return (GroupAddPersonInvokeItemResult) GetResultObject();
	}
}
