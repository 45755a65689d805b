/*
 * Resets the password for a mobile number by sending mobile, vercode and the new password as
 * request parameters to forgetPwd, with no credentials in the URL. InvokeResultReader reads the
 * answer's status and msg into an empty result subclass.
 */
package com.quavatro.yihengim.invokeitems.login;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;
import com.quavatro.yihengim.invokeitems.InvokeResultReader;

import java.util.HashMap;

/** Sets a new password with a captcha. */
public class ForgetPwdInvokeItem extends BaseHttpInvokeItem {
	public ForgetPwdInvokeItem(String mobile, String vercode, String newPwd) {
		SetUrl(APIConfiguration.getBaseUrl() + "Cust/Cust/forgetPwd");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("vercode", vercode);
		// The new password goes in the request parameters, not in the URL query.
		params.put("password", newPwd);
		SetRequestParams(params);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		ForgetPwdInvokeItemResult result = new ForgetPwdInvokeItemResult();
		InvokeResultReader.read(result, responseBody);
		return result;
	}

	public class ForgetPwdInvokeItemResult extends HttpInvokeResult {
	}

	@Override
	public ForgetPwdInvokeItemResult getOutput() {
		return (ForgetPwdInvokeItemResult) GetResultObject();
	}
}
