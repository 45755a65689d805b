/*
 * Builds the company-list request URL and parses the JSON reply into a result holding status, msg
 * and a list of CompanyEntity. getOutPut casts the stored result object back to that type.
 */
package com.quavatro.yihengim.activity.company;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyListInvokeItem extends BaseHttpInvokeItem{

	public class CompanyListInvokeItemResult extends HttpInvokeResult{
		public ArrayList<CompanyEntity> arrayList=new ArrayList<CompanyEntity>();
	}
	
	public CompanyListInvokeItemResult getOutPut()
	{
		return (CompanyListInvokeItemResult)(GetResultObject());
	}
	
	public CompanyListInvokeItem(int type ,int myexist){
		String url=null;
		// Only type 1 selects myEntList. Any other value, 0 included, selects allEntList with
		// myexist; for example, myexist 1 gives allEntList?myexist=1& followed by the cust id and
		// token.
		if(type==1){
			url=APIConfiguration.getBaseUrl()+"Organization/Organization/myEntList?"+APIConfiguration.getCustIdAndToken();
		}else{
			url=APIConfiguration.getBaseUrl()+"Organization/Organization/allEntList?myexist="+myexist+"&"+APIConfiguration.getCustIdAndToken();
		}
		this.SetUrl(url);
	}
	@Override
	protected Object DeserializeResult(String responseBody) {
		CompanyListInvokeItemResult result=new CompanyListInvokeItemResult();
		try {
			JSONObject json=new JSONObject(responseBody);
			// optInt and optString fall back to 0 and an empty string, so a body without status
			// reads as status 0.
			result.status=json.optInt("status");
			result.msg=json.optString("msg");
			JSONArray jsonarr=json.optJSONArray("data");
			// A missing or non-array data field leaves the list empty rather than null.
			if(jsonarr!=null){
				int len=jsonarr.length();
				for(int i=0;i<len;i++){
				    result.arrayList.add(desCompanyEntity(jsonarr.optJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			// On malformed JSON the exception is only printed, and the partly filled result is
			// still returned, so callers' null checks do not catch it.
			e.printStackTrace();
		}
		
		return result;
	}
	private CompanyEntity desCompanyEntity(JSONObject json){
		
		CompanyEntity companyEntity=new CompanyEntity();
		companyEntity._iscreator=json.optInt("_iscreator");
		companyEntity.custid=json.optString("custid");
		companyEntity.entname=json.optString("entname");
		companyEntity.entid=json.optInt("entid");
		companyEntity.owner=json.optString("owner");
		companyEntity.logo=json.optString("logo");
		companyEntity.status=json.optInt("status");
		companyEntity.createtime=json.optString("createtime");
		companyEntity.updatetime=json.optString("updatetime");
		return companyEntity;
	}

}
