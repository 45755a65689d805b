/*
 * Builds a create-group request and parses its JSON reply into a CreateGroupResult. The chat name
 * and member id list go as request parameters to a URL that carries the caller's id and token. The
 * result holds the new chat's id, name and member counts.
 */
package com.quavatro.yihengim.invokeitems;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**建群 **/
public class CreateGroupInvokeItem extends BaseHttpInvokeItem {
	public CreateGroupInvokeItem(String chatname,String ids){
		String url = APIConfiguration.getBaseUrl()
				+ "Chat/Chat/createChat?" + APIConfiguration.getCustIdAndToken();
		
		
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("chatname", chatname);
		mRequestParams.put("custids", ids);
		
		SetRequestParams(mRequestParams);
		SetUrl(url);
	}
	
	@Override
	protected Object DeserializeResult(String responseBody) {
		CreateGroupResult result = new CreateGroupResult();
		JSONObject json = null;
		try {		
			json = new JSONObject(responseBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Unlike the base parser, invalid JSON yields null here, so getOutput can return null.
		if(json==null) {
			return null;
		}
			
		result.status = json.optInt("status");
		result.msg = json.optString("msg");
		// Group fields are read only when status is 0. Any other status keeps the defaults, for
		// example 100 for the maximum member count and 0 for the member count.
		if(result.status==0){
			JSONObject jo=json.optJSONObject("data");
			if(jo!=null){
				result.chatId = jo.optString("chatid");
				result.cust_count = jo.optInt("custnum");
				result.cust_max_count = jo.optInt("maxcustnum");
				result.name = jo.optString("chatname");
			}
		}	
		return result;
	}
	
	/**自定义返回类**/
	public class CreateGroupResult extends HttpInvokeResult {
		public int status;
		public String msg;	
		public String chatId;
		public int cust_max_count=100;
		public int cust_count=0;
		public String name;
	}
	
	@Override
	public CreateGroupResult getOutput() {
		return (CreateGroupResult) GetResultObject();
	}
}
