/*
 * Builds the people-search request URL from page, sex and area, and parses the JSON reply into a
 * list of QYXUserEntity. The base item carries the URL. DeserializeResult turns the raw text into
 * a SearchPeopleInvokeItemResult, and getOutPut reads it back by casting GetResultObject.
 */
package com.quavatro.yihengim.activity.search;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.entities.QYXUserEntity;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPeopleInvokeItem extends BaseHttpInvokeItem {

	public SearchPeopleInvokeItem(int page, int sex, String area)
	{
		String searchSex = "" + sex;
		// 2 means no sex filter
		if (sex == 2)
			searchSex = "";
		// Example: page 2, sex 1, area "X" gives
		// "...search?sex=1&area=X&interests=&pageIndex=2&pageSize=12&" followed by the cust id and
		// token. Sex 2 gives "sex=&". The page size is always 12.
		String url = APIConfiguration.getBaseUrl() + "Personell/Personell/search?sex="
				+ searchSex + "&area=" + area + "&interests=&pageIndex=" + page + "&pageSize=12&"+APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}
	
	public class SearchPeopleInvokeItemResult extends HttpInvokeResult
	{
		public ArrayList<QYXUserEntity> arrayList = new ArrayList<QYXUserEntity>();
	}

	@Override
	protected Object DeserializeResult(String strInput) {
		SearchPeopleInvokeItemResult result = new SearchPeopleInvokeItemResult();
		JSONObject returnJson = null;
		try {
			returnJson = new JSONObject(strInput);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Text that is not a JSON object yields a null result, which callers must check.
		if (returnJson == null) {
			result = null;
		} else {
			result.status = returnJson.optInt("status");
			result.msg = returnJson.optString("msg");
			// Status 0 is taken as success; any other status leaves the list empty, with status
			// and msg filled in.
			if (result.status == 0) {
				JSONArray data = returnJson.optJSONArray("data");

				if (data != null) {
					int n = data.length();
					for (int i = 0; i < n; i++) {
						JSONObject userJson = data.optJSONObject(i);
						QYXUserEntity mQYXUserEntity = desQYXUserEntity(userJson);
						result.arrayList.add(mQYXUserEntity);
					}
				}
			}
		}

		return result;
	}
	
	public SearchPeopleInvokeItemResult getOutPut() {
		return (SearchPeopleInvokeItemResult) GetResultObject();
	}
	
	/**
	 * Missing fields become "" or 0 through the opt getters, so a user without "sex" gets 0.
	 */
	private QYXUserEntity desQYXUserEntity(JSONObject json){
		QYXUserEntity mQYXUserEntity = new QYXUserEntity();
		mQYXUserEntity.custid = json.optString("custid");
		mQYXUserEntity.nickname = json.optString("nickname");
		mQYXUserEntity.sex = json.optInt("sex");
		mQYXUserEntity.area = json.optString("area");
		return mQYXUserEntity;
	}
}
