/*
 * Searches users by mobile number through searchByMobile, with the number URL-encoded and the
 * caller's credentials appended. The answer's status and msg are read first; then each element of
 * the data array becomes a QYXUserEntity through QYXUserSerializer, so one search can yield
 * several users.
 */
package com.quavatro.yihengim.invokeitems.contacts;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.entities.QYXUserEntity;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;
import com.quavatro.yihengim.invokeitems.InvokeResultReader;
import com.quavatro.yihengim.serializations.QYXUserSerializer;
import com.quavivia.android.http.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Finds users by phone number. */
public class SearchFriendsByPhoneNumInvokeItem extends BaseHttpInvokeItem {
	public SearchFriendsByPhoneNumInvokeItem(String phone) {
		// The phone is encoded so that characters such as '+' or spaces survive in the query
		// string.
		SetUrl(APIConfiguration.getBaseUrl() + "Cust/Friend/searchByMobile?mobile=" + StringUtils.encodeParams(phone) + "&" + APIConfiguration.getCustIdAndToken());
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		SearchFriendsByPhoneNumInvokeItemResult result = new SearchFriendsByPhoneNumInvokeItemResult();
		JSONObject json = InvokeResultReader.read(result, responseBody);
		JSONArray data = json == null ? null : json.optJSONArray("data");
		// users stays null when the body is not JSON or when data is missing or is not an array.
		if (data != null) {
			result.users = QYXUserSerializer.deserializeUsers(data);
		}
		return result;
	}

	public class SearchFriendsByPhoneNumInvokeItemResult extends HttpInvokeResult {
		public ArrayList<QYXUserEntity> users;
	}

	@Override
	public SearchFriendsByPhoneNumInvokeItemResult getOutput() {
		return (SearchFriendsByPhoneNumInvokeItemResult) GetResultObject();
	}
}
