/*
 * Builds the GET request for the employees of one department in an enterprise, and parses the JSON
 * reply into status, message and a list of employee records. The URL is fixed in the constructor.
 * DeserializeResult fills a fresh result from the response body, and getOutPut casts the stored
 * result object back to the nested type.
 */
package com.quavatro.yihengim.activity.company;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取员工列表请求
 */
public class GetEntCustByDepartInvokeItem extends BaseHttpInvokeItem {
	/**
	 * 获取到返回的数据
	 */
	public GetEntCustByDepartInvokeItemResult getOutPut() {
		return (GetEntCustByDepartInvokeItemResult) GetResultObject();
	}

	/**
	 * 获取部门下员工列表
	 * @param departid
	 * @param entid
	 */
	public GetEntCustByDepartInvokeItem(int departid, int entid) {
		StringBuilder builder = new StringBuilder();
		// For departid 12 and entid 5 the query reads "?departid=12&entid=5&" followed by the
		// token part from APIConfiguration.
		builder.append(APIConfiguration.getBaseUrl())
		        .append("Organization/Organization/getEntCustByDepart")
		        .append("?departid=").append(departid)
		        .append("&entid=").append(entid)
		        .append("&").append(APIConfiguration.getCustIdAndToken());
		SetUrl(builder.toString());
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetEntCustByDepartInvokeItemResult result = new GetEntCustByDepartInvokeItemResult();
		try {
			// Missing status or msg fields fall back to 0 or empty. A body that is not a JSON
			// object ends in the catch and yields those defaults with an empty list.
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			JSONArray jsonarr = json.optJSONArray("data");
			// Without a "data" array the reply still returns status and msg, but no employees.
			if (jsonarr == null) {
				return result;
			}else{
				int length = jsonarr.length();
				for (int i = 0; i < length; i++) {
					result.arrayList.add(desEmployeeEntity(jsonarr.optJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	private EmployeeEntity desEmployeeEntity(JSONObject json) {
		EmployeeEntity mEmployeeEntity = new EmployeeEntity();
		// custid is read as a string, unlike the numeric department ids, and EmployeeEntity keeps
		// it in that form.
		mEmployeeEntity.custid = json.optString("custid");
		mEmployeeEntity.nickname = json.optString("nickname");
		mEmployeeEntity.position = json.optString("position");
		mEmployeeEntity.mobile = json.optString("mobile");
		return mEmployeeEntity;
	}
	
	/**
	 * Holds the parsed employees in reply order and starts out empty.
	 */
	public class GetEntCustByDepartInvokeItemResult extends HttpInvokeResult {
		public ArrayList<EmployeeEntity> arrayList = new ArrayList<EmployeeEntity>();
	}
}
