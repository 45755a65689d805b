/*
 * Asks the server to delete a whole enterprise by entid: the constructor builds the request URL
 * with the customer id and token appended, and DeserializeResult turns the JSON reply into a
 * result holding status and msg.
 */
package com.quavatro.yihengim.activity.company;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCompanyInvokeItem extends BaseHttpInvokeItem{
	
	
	public DeleteCompanyInvokeItemResult getOutPut()
	{
		return (DeleteCompanyInvokeItemResult)GetResultObject();
	}
	
	public DeleteCompanyInvokeItem(int entid) {
		String	url = APIConfiguration.getBaseUrl() + "Organization/Organization/deleteEnt?"
				+ "entid=" + entid + "&"
				+ APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		DeleteCompanyInvokeItemResult localResult = new DeleteCompanyInvokeItemResult();
		try {
			JSONObject result = new JSONObject(responseBody);
			// optInt gives 0 and optString an empty string when the key is absent; a body that is
			// not JSON leaves both fields at their initial values.
			localResult.status = result.optInt("status");
			localResult.msg = result.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return localResult;
	}

	public class DeleteCompanyInvokeItemResult extends HttpInvokeResult{
	}
}
