/*
 * Requests deletion of one department, identified by the entid and departid pair, and reads the
 * JSON reply into a status and message result.
 */
package com.quavatro.yihengim.activity.company;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteDepartmentsInvokeItem extends BaseHttpInvokeItem {

	public DeleteDepartmentsInvokeItemResult getOutPut() {
		return (DeleteDepartmentsInvokeItemResult) GetResultObject();
	}

	public DeleteDepartmentsInvokeItem(int entid, int departid) {
		// The query carries entid then departid, followed by the customer id and token parameters
		// from APIConfiguration, joined by an ampersand.
		String url = APIConfiguration.getBaseUrl()
		        + "Organization/Organization/deleteDepart?" + "entid=" + entid
		        + "&departid=" + departid + "&"
		        + APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		// A fresh result is returned even when parsing fails, so callers always get an object;
		// after a JSONException its status and msg keep their initial values.
		DeleteDepartmentsInvokeItemResult localResult = new DeleteDepartmentsInvokeItemResult();
		try {
			JSONObject result = new JSONObject(responseBody);
			localResult.status = result.optInt("status");
			localResult.msg = result.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return localResult;
	}

	public class DeleteDepartmentsInvokeItemResult extends HttpInvokeResult {
	}
}
