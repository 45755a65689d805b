/*
 * Requests a captcha for a mobile number, which is URL-encoded into the query. The vercode field
 * of the answer's data object is copied into the result, and InvokeResultReader fills the common
 * fields.
 */
package com.quavatro.yihengim.invokeitems.login;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;
import com.quavatro.yihengim.invokeitems.InvokeResultReader;
import com.quavivia.android.http.utils.StringUtils;

import org.json.JSONObject;

/** Has a captcha sent to the phone. */
public class ResendCaptchaInvokeItem extends BaseHttpInvokeItem {
	public ResendCaptchaInvokeItem(String mobile) {
		SetUrl(APIConfiguration.getBaseUrl() + "Cust/Cust/sendVercode?mobile=" + StringUtils.encodeParams(mobile));
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		ResendCaptchaResult result = new ResendCaptchaResult();
		JSONObject json = InvokeResultReader.read(result, responseBody);
		JSONObject data = json == null ? null : json.optJSONObject("data");
		if (data != null) {
			result.vercode = data.optString("vercode");
		}
		return result;
	}

	public class ResendCaptchaResult extends HttpInvokeResult {
		/**
		 * Starts empty, so a missing data object leaves an empty string rather than null.
		 * org.json's optString also gives an empty string for a missing key.
		 */
		public String vercode = "";
	}

	@Override
	public ResendCaptchaResult getOutput() {
		return (ResendCaptchaResult) GetResultObject();
	}
}
