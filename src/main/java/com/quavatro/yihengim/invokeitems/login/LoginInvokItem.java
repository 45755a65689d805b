/*
 * Sends the mobile number and password as request parameters to the login endpoint.
 * DeserializeResult parses the answer through readUser, which RegisterInvokeItme also calls. When
 * the status is 0 and there is a data object, readUser saves the customer id and token in
 * QYXApplication and builds the user entity. Callers read the typed result through getOutput.
 */
package com.quavatro.yihengim.invokeitems.login;

import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.entities.QYXUserEntity;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;
import com.quavatro.yihengim.invokeitems.InvokeResultReader;
import com.quavatro.yihengim.serializations.QYXUserSerializer;

import java.util.HashMap;

import org.json.JSONObject;

/** Logs in with phone number and password; a successful answer is stored as the current user. */
public class LoginInvokItem extends BaseHttpInvokeItem {
	public LoginInvokItem(String account, String pwd) {
		SetUrl(APIConfiguration.getBaseUrl() + "Cust/Cust/login");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", account);
		params.put("password", pwd);
		SetRequestParams(params);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		LoginInvokItemResult result = new LoginInvokItemResult();
		result.user = readUser(result, responseBody);
		return result;
	}

	/** The user of a log-in or registration answer, stored (id, token, settings, database) before the caller hears of it. */
	static QYXUserEntity readUser(HttpInvokeResult result, String responseBody) {
		JSONObject json = InvokeResultReader.read(result, responseBody);
		JSONObject data = json == null ? null : json.optJSONObject("data");
		// A non-zero status or a missing data object gives a null user, and nothing is saved.
		if (result.status != 0 || data == null) {
			return null;
		}
		QYXApplication.saveLogin(data.optString("custid"), data.optString("token"));
		QYXUserEntity user = QYXUserSerializer.deserializeUser(data);
		// The returned entity also gets the token, taken from the same data field that was saved
		// together with the id.
		user.token = data.optString("token");
		return user;
	}

	public class LoginInvokItemResult extends HttpInvokeResult {
		public QYXUserEntity user;
	}

	@Override
	public LoginInvokItemResult getOutput() {
		return (LoginInvokItemResult) GetResultObject();
	}
}
