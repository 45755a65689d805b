/*
 * Requests the application list of one enterprise and turns the JSON reply into a
 * GetOaInvokeItemResult. The HTTP layer passes the reply body to DeserializeResult, and getOutput
 * casts the stored object back. The top-level "data" array becomes AppGroupEntity groups, and each
 * group's "app" array becomes AppEntity items. Missing keys take the opt defaults: 0 for numbers
 * and an empty string for text.
 */
package com.quavatro.yihengim.activity.oa;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOaInvokeItem extends HttpInvokeItem {

	public GetOaInvokeItemResult getOutput() {
		return (GetOaInvokeItemResult) this.GetResultObject();
	}

	/**
	 * 获取工作台的信息
	 * 
	 * @param entid
	 *            企业entid
	 */
	public GetOaInvokeItem(int entid) {
		// The enterprise id goes in the query, followed by the customer id and token from
		// APIConfiguration.
		String url = APIConfiguration.getBaseUrl() + "Cust/Cust/myApplications"
				+ "?entid=" + entid + "&" + APIConfiguration.getCustIdAndToken();
		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String body) {
		GetOaInvokeItemResult result = new GetOaInvokeItemResult();
		try {
			JSONObject json = new JSONObject(body);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			JSONArray data = json.optJSONArray("data");
			// A missing or empty "data" array leaves the result with an empty group list.
			if (data != null && data.length() > 0) {
				for (int i = 0, size = data.length(); i < size; ++i) {
					result.arrayList.add(desAppGroupEntity(data.optJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	private AppGroupEntity desAppGroupEntity(JSONObject object){
		AppGroupEntity appgroupentity = new AppGroupEntity();
		appgroupentity.groupid = object.optInt("groupid");
		appgroupentity.groupname = object.optString("groupname");
		// A group without an "app" key gets an empty app list.
		if(object.has("app")){
			JSONArray data = object.optJSONArray("app");
			if(data != null && data.length() > 0){
				for(int i = 0, size = data.length(); i < size; ++i){
					appgroupentity.arrayList.add(desAppEntity(data.optJSONObject(i)));
				}
			}
		}
		return appgroupentity;
	}
	
	private AppEntity desAppEntity(JSONObject object){
		AppEntity mAppEntity = new AppEntity();
		mAppEntity.logo = object.optString("logo");
		mAppEntity.url = object.optString("url");
		mAppEntity.title = object.optString("title");
		mAppEntity.type = object.optInt("type");
		return mAppEntity;
	}
	

	/**
	 * The group list is initialised here, so callers get an empty list rather than null when no
	 * data came back.
	 */
	public class GetOaInvokeItemResult extends HttpInvokeResult {

		public ArrayList<AppGroupEntity> arrayList = new ArrayList<AppGroupEntity>();

	}
}
