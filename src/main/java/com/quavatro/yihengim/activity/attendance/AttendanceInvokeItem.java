/*
 * Builds the sign-in request URL from entid, type and the two coordinates, then parses the reply
 * into a result holding only status and msg, which AttendanceHandle reads back through getOutPut.
 */
package com.quavatro.yihengim.activity.attendance;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceInvokeItem extends BaseHttpInvokeItem {

	public AttendanceInvokeItemResult getOutPut(){
		return (AttendanceInvokeItemResult)this.GetResultObject();
	}

	public AttendanceInvokeItem(String entid, int type, String longitude, String latitude) {
		// Values are joined as given, with the cust-id-and-token query from APIConfiguration
		// appended last after a separating &.
		String url = APIConfiguration.getBaseUrl()
				+ "Oa/Attendance/addAttendance?entid="
				+ entid 
				+ "&type="
				+ type
				+ "&longitude="
				+ longitude
				+ "&latitude="
				+ latitude
				+ "&"
				+ APIConfiguration.getCustIdAndToken();
		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responsebody) {
		AttendanceInvokeItemResult mAttendanceInvokeItemResult = new AttendanceInvokeItemResult();
		try {
			// Only this constructor throws; a body that is not a JSON object leaves status and msg
			// at their initial values, and optInt gives 0 when status is missing.
			JSONObject object = new JSONObject(responsebody);
			mAttendanceInvokeItemResult.status = object.optInt("status");
			mAttendanceInvokeItemResult.msg = object.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mAttendanceInvokeItemResult;
	}

	public class AttendanceInvokeItemResult extends HttpInvokeResult {

	}	
}
