/*
 * Removes employees, given as the custids string, from a department of an enterprise on the server
 * and reads the JSON reply into a status and message result.
 */
package com.quavatro.yihengim.activity.company;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteEmployeeInvokeItem extends BaseHttpInvokeItem{
	
	
	public DeleteEmployeeInvokeItemResult getOutPut()
	{
		return (DeleteEmployeeInvokeItemResult)GetResultObject();
	}
	
	public DeleteEmployeeInvokeItem(int entid, int departid, String custids) {
		// The string custids is inserted exactly as passed, after departid and entid and before
		// the customer id and token parameters.
		String	url = APIConfiguration.getBaseUrl() 
				+ "Organization/Organization/deleteEntCust?"
				+ "departid=" + departid + "&"
				+ "entid=" + entid + "&"
				+ "custids=" + custids + "&"
				+ APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		DeleteEmployeeInvokeItemResult localResult = new DeleteEmployeeInvokeItemResult();
		try {
			JSONObject result = new JSONObject(responseBody);
			// As in the other delete items, a missing status reads as 0 and a missing msg as an
			// empty string.
			localResult.status = result.optInt("status");
			localResult.msg = result.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return localResult;
	}

	public class DeleteEmployeeInvokeItemResult extends HttpInvokeResult{
	}
}
