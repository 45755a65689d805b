/*
 * Requests the offline message list using the custid and token held by PushServiceShareData rather
 * than APIConfiguration's credentials. It extends HttpInvokeItem directly and parses the body
 * itself: it reads status, and keeps each data element as a raw JSONObject in order, leaving
 * message decoding to the caller.
 */
package com.quavatro.yihengim.invokeitems.getunreadmsg;

import com.pelvalor.android.message.PushServiceShareData;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavivia.android.http.net.HttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** The messages that reached the user while offline, oldest first (credentials of the push service). */
public class GetJsonUnreadMsg extends HttpInvokeItem {
	public GetJsonUnreadMsg() {
		SetUrl(APIConfiguration.getBaseUrl() + "Chat/Chat/getUnreadMsgList?_custid="
				+ PushServiceShareData.getInstance().getCustId() + "&_token="
				+ PushServiceShareData.getInstance().getToken());
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		// A body that is not JSON makes this constructor throw, and the exception leaves the
		// method instead of becoming a status.
		JSONObject json = new JSONObject(responseBody);
		GetUnReadMsgResult result = new GetUnReadMsgResult();
		result.status = json.optInt("status");
		JSONArray data = json.optJSONArray("data");
		if (data != null) {
			result.messageJsons = new ArrayList<JSONObject>();
			for (int i = 0; i < data.length(); i++) {
				// getJSONObject throws if an element is not an object, so one bad element fails
				// the whole parse.
				result.messageJsons.add(data.getJSONObject(i));
			}
		}
		return result;
	}

	public class GetUnReadMsgResult {
		public int status;
		public ArrayList<JSONObject> messageJsons;
	}

	public GetUnReadMsgResult getOutput() {
		return (GetUnReadMsgResult) GetResultObject();
	}
}
