/*
 * Fetches the timetable for an entid. The constructor builds the getTimeTable URL.
 * DeserializeResult copies status and msg, then copies address, start and end times and
 * coordinates from the data object when they are present. All five extra fields are strings and
 * stay null when the server leaves them out.
 */
package com.quavatro.yihengim.activity.attendance;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSignInTimeInvokeItem extends BaseHttpInvokeItem {

	public GetSignInTimeInvokeItemResult getOutPut(){
		return (GetSignInTimeInvokeItemResult)this.GetResultObject();
	}

	public GetSignInTimeInvokeItem(int entid) {
		// Only entid and the cust-id-and-token query are sent.
		String url = APIConfiguration.getBaseUrl()
				+ "Oa/Attendance/getTimeTable?entid="
				+ entid 
				+ "&"
				+ APIConfiguration.getCustIdAndToken();
		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responsebody) {
		GetSignInTimeInvokeItemResult mGetSignInTimeInvokeItemResult = new GetSignInTimeInvokeItemResult();
		try {
			JSONObject json = new JSONObject(responsebody);
			// A body that is not a JSON object throws at the line above, leaving status and msg at
			// their initial values and all five fields null.
			mGetSignInTimeInvokeItemResult.status = json.optInt("status");
			mGetSignInTimeInvokeItemResult.msg = json.optString("msg");
			// Each field is set only when its key exists, so absent keys leave it null rather than
			// "". sign_out_time is filled from endtime.
			if (json.has("data")) {
				// has is true even for a key holding JSON null; optJSONObject then returns null,
				// which the next check catches.
				JSONObject dataJson = json.optJSONObject("data");
				if (dataJson != null) {
					if (dataJson.has("address")) {
						// optString also turns a non-string value, such as a number, into its
						// string form.
						mGetSignInTimeInvokeItemResult.address = dataJson.optString("address");
					}
					if (dataJson.has("starttime")) {
						mGetSignInTimeInvokeItemResult.sign_in_time = dataJson.optString("starttime");
					}
					if (dataJson.has("endtime")) {
						mGetSignInTimeInvokeItemResult.sign_out_time = dataJson.optString("endtime");
					}
					if (dataJson.has("latitude")) {
						mGetSignInTimeInvokeItemResult.latitude = dataJson.optString("latitude");
					}
					if (dataJson.has("longitude")) {
						mGetSignInTimeInvokeItemResult.longitude = dataJson.optString("longitude");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mGetSignInTimeInvokeItemResult;
	}

	public class GetSignInTimeInvokeItemResult extends HttpInvokeResult {
		/**
		 * Coordinates are kept as strings, the same form in which setTimeTable and addAttendance
		 * send them.
		 */
		public String address;
		public String sign_in_time;
		public String sign_out_time;
		public String latitude;
		public String longitude;
	}	
}
