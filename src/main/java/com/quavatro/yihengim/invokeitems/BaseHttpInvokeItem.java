/*
 * Default request item: its parser reads only the top-level status and msg of a JSON reply into an
 * HttpInvokeResult, and RequestHttpInvokeItem points the request at the configured API root.
 * Subclasses set their own URL and usually override the parser.
 */
package com.quavatro.yihengim.invokeitems;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHttpInvokeItem extends HttpInvokeItem {

	@Override
	protected Object DeserializeResult(String responseBody) {
		HttpInvokeResult result = new HttpInvokeResult();
		JSONObject json = null;
		// If the body is not valid JSON, json stays null and an HttpInvokeResult with default
		// fields is returned instead of an exception.
		try {
			json = new JSONObject(responseBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (json != null) {
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		}
		return result;
	}

	public HttpInvokeResult getOutput() {
		return (HttpInvokeResult) GetResultObject();
	}

	/***
	 * 请求数据通讯调用执行方法
	 * **/
	protected void RequestHttpInvokeItem(boolean isPost) {
		if (isPost) {
			SetMethod("POST");
		}
		String url = APIConfiguration.getApiRootUrl();
		SetUrl(url);
	}

}
