/*
 * Builds the GET request for the child departments of one parent id in an enterprise, and turns
 * the JSON reply into a result with status, message and a list of department records. The
 * constructor fixes the URL once through SetUrl. DeserializeResult overrides the base class hook
 * that receives the response body. getOutPut reads the stored object back through GetResultObject
 * and casts it to the nested result type.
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
 * 获取部门列表请求
 */
public class GetDepartByPidListInvokeItem extends BaseHttpInvokeItem {

	/**
	 * 获取到返回的数据
	 */
	public GetDepartByPidListInvokeItemResult getOutPut() {
		return (GetDepartByPidListInvokeItemResult) GetResultObject();
	}

	/**
	 * 获取部门
	 * @param pid
	 * @param entid
	 */
	public GetDepartByPidListInvokeItem(int pid, int entid) {
		StringBuilder builder = new StringBuilder();
		// The token part goes last, after an explicit "&": with pid 0 and entid 5 the query reads
		// "?pid=0&entid=5&" followed by that part.
		builder.append(APIConfiguration.getBaseUrl())
		        .append("Organization/Organization/getDepartByPid")
		        .append("?pid=").append(pid)
		        .append("&entid=").append(entid)
		        .append("&").append(APIConfiguration.getCustIdAndToken());
		SetUrl(builder.toString());
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetDepartByPidListInvokeItemResult result = new GetDepartByPidListInvokeItemResult();
		try {
			// A missing status or msg becomes 0 or an empty string through optInt/optString rather
			// than throwing. Only a body that is not a JSON object reaches the catch, which
			// returns the result with those defaults and an empty list.
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			JSONArray jsonarr = json.optJSONArray("data");
			// When "data" is absent or not an array, status and msg are still returned, with an
			// empty list.
			if (jsonarr == null) {
				return result;
			} else {
				int length = jsonarr.length();
				for (int i = 0; i < length; i++) {
					result.arrayList.add(desDepartmentEntity(jsonarr.optJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Copies one department object field by field, so a missing number becomes 0 and a missing
	 * string becomes empty.
	 */
	private DepartmentEntity desDepartmentEntity(JSONObject json) {
		DepartmentEntity mDepartmentEntity = new DepartmentEntity();
		mDepartmentEntity.pid = json.optInt("pid");
		mDepartmentEntity.isleaf = json.optInt("isleaf");
		mDepartmentEntity.custnum = json.optInt("custnum");
		mDepartmentEntity.departid = json.optInt("departid");
		mDepartmentEntity.entid = json.optInt("entid");
		mDepartmentEntity.departname = json.optString("departname");
		mDepartmentEntity.pdepartname = json.optString("pdepartname");
		return mDepartmentEntity;
	}
	/**
	 * arrayList starts empty and is filled in the order the reply lists the departments.
	 */
	public class GetDepartByPidListInvokeItemResult extends HttpInvokeResult {
		public ArrayList<DepartmentEntity> arrayList = new ArrayList<DepartmentEntity>();
	}
}
