/*
 * Calls the init endpoint, with no id or token in the URL, and extracts the chat host and port
 * from the data.chat object of the reply.
 */
package com.quavatro.yihengim.invokeitems;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavatro.yihengim.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**查询下发tcp地址和端口号 **/
public class GetSocketInvokeItem extends HttpInvokeItem {
	public GetSocketInvokeItem() {
		String url = APIConfiguration.getBaseUrl() + "Cust/Init/init";
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetSocketResult result = new GetSocketResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			// If the data or chat object is missing, ip stays null and port stays 0. msg is never
			// read here, so it stays null.
			JSONObject dataJson = json.optJSONObject("data");
			if (dataJson != null) {
				JSONObject chatJson = dataJson.optJSONObject("chat");
				if (chatJson != null) {
					result.ip = chatJson.optString("host");
					result.port = chatJson.optInt("port");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**自定义返回类**/
	public class GetSocketResult {
		public int status;
		public String msg;
		public String ip;
		public int port;
	}

	public GetSocketResult getOutput() {
		return (GetSocketResult) GetResultObject();
	}
}
