/*
 * Builds the request that creates a department, or edits an existing one, under a company and a
 * parent department, and parses the reply into a status and message. The constructor used decides
 * the endpoint: the three-argument form goes to createDepart, and the four-argument form goes to
 * updateDepart with departid added. The base class runs the request and feeds the body to
 * DeserializeResult, and getOutPut returns that parsed object.
 */
package com.quavatro.yihengim.activity.company;

import com.quavivia.android.http.utils.StringUtils;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDepartmentsInvokeItem extends BaseHttpInvokeItem {

    public AddDepartmentsInvokeItemResult getOutPut() {
        return (AddDepartmentsInvokeItemResult) GetResultObject();
    }

    // 创建部门
    public AddDepartmentsInvokeItem(int entid, int pid, String departname) {
        // Only departname goes through encodeParams; entid and pid are written as plain integers.
        String url = APIConfiguration.getBaseUrl()
                + "Organization/Organization/createDepart"
                + "?departname=" + StringUtils.encodeParams(departname) + "&entid=" + entid + "&pid="
                + pid + "&" + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    // 编辑部门
    public AddDepartmentsInvokeItem(int departid, int entid, int pid, String departname) {
        String url = APIConfiguration.getBaseUrl()
                + "Organization/Organization/updateDepart"
                + "?departid=" + departid
                + "&departname=" + StringUtils.encodeParams(departname)
                + "&entid="	+ entid 
                + "&pid="
                + pid + "&" + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String responseBody) {
        AddDepartmentsInvokeItemResult result = new AddDepartmentsInvokeItemResult();

        try {
            // A body that is not valid JSON is caught and logged, and the result is returned with
            // status and msg never assigned.
            JSONObject json = new JSONObject(responseBody);
            result.status = json.optInt("status");
            result.msg = json.optString("msg");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public class AddDepartmentsInvokeItemResult extends HttpInvokeResult {
    }

}
