/*
 * Fetches one user's profile from getCustInfo by cust_id, with the caller's id and token in the
 * query. InvokeResultReader sets status and msg, and the data object, when present, is passed to
 * QYXUserSerializer to fill result.user.
 */
package com.quavatro.yihengim.invokeitems.contacts;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.entities.QYXUserEntity;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;
import com.quavatro.yihengim.invokeitems.InvokeResultReader;
import com.quavatro.yihengim.serializations.QYXUserSerializer;

import org.json.JSONObject;

/** The profile of a user. */
public class GetUserDetailInvokeItem extends BaseHttpInvokeItem {
	public GetUserDetailInvokeItem(String cust_id) {
		SetUrl(APIConfiguration.getBaseUrl() + "Cust/Cust/getCustInfo?custid=" + cust_id + "&" + APIConfiguration.getCustIdAndToken());
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetUserDetailInvokeItemResult result = new GetUserDetailInvokeItemResult();
		JSONObject json = InvokeResultReader.read(result, responseBody);
		// user stays null when the body is not JSON or when data is missing or is not an object.
		JSONObject data = json == null ? null : json.optJSONObject("data");
		if (data != null) {
			result.user = QYXUserSerializer.deserializeUser(data);
		}
		return result;
	}

	public class GetUserDetailInvokeItemResult extends HttpInvokeResult {
		public QYXUserEntity user;
	}

	@Override
	public GetUserDetailInvokeItemResult getOutput() {
		// Returns the result built by DeserializeResult, cast to this subclass.
		return (GetUserDetailInvokeItemResult) GetResultObject();
	}
}
