/*
 * Builds the request that adds an employee to a company department or updates one, and parses the
 * server's JSON reply into a status and message. The constructor chosen fixes the endpoint. The
 * one starting with departid goes to addEntCust and includes the mobile number. The one starting
 * with custid goes to updateEntCust and carries no mobile. The base class runs the request and
 * passes the body to DeserializeResult, and getOutPut returns the parsed result.
 */
package com.quavatro.yihengim.activity.company;

import com.quavivia.android.http.utils.StringUtils;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

// 添加员工 / 编辑员工信息
public class AddEmployeeInvokeItem extends BaseHttpInvokeItem {

    public AddEmployeeInvokeItemResult getOutPut() {
        return (AddEmployeeInvokeItemResult) GetResultObject();
    }

    public AddEmployeeInvokeItem(int departid,int entid, String mobile,
            String nickname , String position) {
        // Mobile, nickname and position are free text and go through encodeParams; departid and
        // entid are written as integers.
        String url = APIConfiguration.getBaseUrl()
                + "Organization/Organization/addEntCust"
                + "?departid=" + departid + "&entid=" + entid + "&mobile="
                + StringUtils.encodeParams(mobile) + "&nickname="
                + StringUtils.encodeParams(nickname) + "&position="
                + StringUtils.encodeParams(position) + "&"
                + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    public AddEmployeeInvokeItem(String custid,int departid, int entid,
            String position,String nickname) {
        String url = APIConfiguration.getBaseUrl()
                + "Organization/Organization/updateEntCust"
                + "?custid=" + custid + "&departid=" + departid + "&entid="
                + entid + "&position=" + StringUtils.encodeParams(position)
                + "&nickname=" + StringUtils.encodeParams(nickname) + "&"
                + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String responseBody) {
        AddEmployeeInvokeItemResult result = new AddEmployeeInvokeItemResult();

        try {
            // Invalid JSON is caught and logged, and the result is returned with status and msg
            // unassigned.
            JSONObject json = new JSONObject(responseBody);
            result.status = json.optInt("status");
            result.msg = json.optString("msg");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public class AddEmployeeInvokeItemResult extends HttpInvokeResult {
    }

}
