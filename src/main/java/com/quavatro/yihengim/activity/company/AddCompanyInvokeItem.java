/*
 * Builds the request that creates a company or renames one, and turns the server's JSON reply into
 * a status and message. The constructor picks the endpoint and fixes the URL through SetUrl. The
 * base class later hands the response body to DeserializeResult, and callers read the parsed
 * object back through getOutPut.
 */
package com.quavatro.yihengim.activity.company;

import com.quavivia.android.http.utils.StringUtils;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCompanyInvokeItem extends BaseHttpInvokeItem {

    public AddCompanyInvokeItemResult getOutPut() {
        return (AddCompanyInvokeItemResult) GetResultObject();
    }

    // entid 为 0 时创建企业，否则更新企业名称
    public AddCompanyInvokeItem(int entid,String companyName) {
        String url = "";
        if(entid == 0){
            // Only the free-text name goes through encodeParams. The numeric entid is appended as
            // is, and the account's custid and token come last in both branches.
            url = APIConfiguration.getBaseUrl()
                    + "Organization/Organization/createEnt"
                    + "?entname=" + StringUtils.encodeParams(companyName) + "&"
                    + APIConfiguration.getCustIdAndToken();
        }else{
            url = APIConfiguration.getBaseUrl()
                    + "Organization/Organization/updateEnt"
                    + "?entid=" + entid + "&entname=" + StringUtils.encodeParams(companyName) + "&"
                    + APIConfiguration.getCustIdAndToken();
        }
        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String responseBody) {
        AddCompanyInvokeItemResult result = new AddCompanyInvokeItemResult();

        try {
            JSONObject json = new JSONObject(responseBody);
            // Missing keys do not throw: optInt gives 0 and optString gives an empty string.
            result.status = json.optInt("status");
            result.msg = json.optString("msg");
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Adds no fields of its own; it gives getOutPut a distinct type to cast to.
     */
    public class AddCompanyInvokeItemResult extends HttpInvokeResult {
    }

}
