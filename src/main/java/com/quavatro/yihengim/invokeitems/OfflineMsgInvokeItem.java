/*
 * Acknowledges offline messages by putting their ids in a GET URL, together with the id and token
 * taken from PushServiceShareData. It parses status and msg from the reply.
 */
package com.quavatro.yihengim.invokeitems;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.pelvalor.android.message.PushServiceShareData;
import com.quavatro.yihengim.configuration.APIConfiguration;

import org.json.JSONObject;

/**离线消息回执**/
public class OfflineMsgInvokeItem extends HttpInvokeItem {
	public OfflineMsgInvokeItem(String msg_ids) {
		String url = APIConfiguration.getBaseUrl()
				+ "Chat/Chat/setUnreadMsgListACK?msgids=" + msg_ids + "&_custid="
				+ PushServiceShareData.getInstance().getCustId() + "&_token="
				+ PushServiceShareData.getInstance().getToken();
		SetUrl(url);
	}

	/**
	 * Unlike the other parsers here, invalid JSON is not caught, so the JSONException propagates
	 * out to the HttpInvokeItem caller.
	 */
	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		JSONObject json = new JSONObject(responseBody);
		OfflineMsgInvokeItemResult result = new OfflineMsgInvokeItemResult();
		result.status = json.optInt("status");
		result.msg = json.optString("msg");
		return result;
	}

	public class OfflineMsgInvokeItemResult {
		public int status;
		public String msg;
	}

	public OfflineMsgInvokeItemResult getOutput() {
		return (OfflineMsgInvokeItemResult) GetResultObject();
	}
}
