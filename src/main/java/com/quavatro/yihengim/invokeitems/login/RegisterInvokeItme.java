/*
 * Sends mobile, password and captcha as request parameters to the register endpoint. The answer is
 * parsed through LoginInvokItem.readUser, so a successful registration saves the id and token
 * exactly as a login does. The user lands in mQYXUserEntity, which is null when the status is
 * non-zero or data is missing.
 */
package com.quavatro.yihengim.invokeitems.login;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.entities.QYXUserEntity;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

/** Registers a phone number with a captcha; the new user is stored and logged in. */
public class RegisterInvokeItme extends BaseHttpInvokeItem {
	public RegisterInvokeItme(String mobile, String pwd, String vercode) {
		SetUrl(APIConfiguration.getBaseUrl() + "Cust/Cust/register");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("password", pwd);
		params.put("vercode", vercode);
		SetRequestParams(params);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		RegisterInvokeItmeResult result = new RegisterInvokeItmeResult();
		result.mQYXUserEntity = LoginInvokItem.readUser(result, responseBody);
		return result;
	}

	public class RegisterInvokeItmeResult extends HttpInvokeResult {
		public QYXUserEntity mQYXUserEntity;
	}

	@Override
	public RegisterInvokeItmeResult getOutput() {
		return (RegisterInvokeItmeResult) GetResultObject();
	}
}
