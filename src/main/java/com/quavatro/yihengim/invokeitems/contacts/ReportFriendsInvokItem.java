/*
 * Files a report against to_cust_id through the report endpoint. The caller's id and token ride in
 * the query, while content, toid, spamtypeid and type go as request parameters. The answer's
 * status and msg are the only output.
 */
package com.quavatro.yihengim.invokeitems.contacts;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;
import com.quavatro.yihengim.invokeitems.InvokeResultReader;

import java.util.HashMap;

/** Reports a user (type 1) or a group (type 2). */
public class ReportFriendsInvokItem extends BaseHttpInvokeItem {
	public ReportFriendsInvokItem(String content, String to_cust_id, int spam_type_id, int type) {
		SetUrl(APIConfiguration.getBaseUrl() + "Communal/Communal/report?" + APIConfiguration.getCustIdAndToken());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("content", content);
		params.put("toid", to_cust_id);
		// The numeric ids are sent as decimal strings, e.g. spam_type_id 3 becomes "3".
		params.put("spamtypeid", String.valueOf(spam_type_id));
		params.put("type", String.valueOf(type));
		SetRequestParams(params);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		ReportFriendsInvokItemResult result = new ReportFriendsInvokItemResult();
		InvokeResultReader.read(result, responseBody);
		return result;
	}

	public class ReportFriendsInvokItemResult extends HttpInvokeResult {
	}

	@Override
	public ReportFriendsInvokItemResult getOutput() {
		return (ReportFriendsInvokItemResult) GetResultObject();
	}
}
