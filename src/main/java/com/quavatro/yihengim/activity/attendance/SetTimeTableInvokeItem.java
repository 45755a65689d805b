/*
 * Builds the GET request that saves an attendance timetable and turns the JSON reply into a result
 * object. The constructor bakes every value into the URL and passes it to SetUrl.
 * DeserializeResult reads status and msg, and getOutPut hands back that object.
 */
package com.quavatro.yihengim.activity.attendance;

import com.quavivia.android.http.utils.StringUtils;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class SetTimeTableInvokeItem extends BaseHttpInvokeItem
{

	public SetTimeTableInvokeItemResult getOutPut()
	{
		// Casts whatever DeserializeResult produced, so the cast holds only while that method
		// keeps returning this result type.
		return (SetTimeTableInvokeItemResult) GetResultObject();
	}

	public SetTimeTableInvokeItem(int entid, String startTime, String endTime,
			String address, String latitude, String longitude)
	{
		// Values go into the query string in this order, the texts URL-encoded, followed by the
		// customer id and token from APIConfiguration. latitude and longitude are appended in
		// reverse of the constructor's order.
		String url = new StringBuilder(APIConfiguration.getBaseUrl())
				.append("Oa/Attendance/setTimeTable")
				.append("?entid=")
				.append(entid)
				.append("&starttime=")
				.append(StringUtils.encodeParams(startTime))
				.append("&endtime=")
				.append(StringUtils.encodeParams(endTime))
				.append("&address=")
				.append(StringUtils.encodeParams(address))
				.append("&longitude=")
				.append(longitude)
				.append("&latitude=")
				.append(latitude)
				.append("&")
				.append(APIConfiguration.getCustIdAndToken()).toString();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String response_result)
	{
		SetTimeTableInvokeItemResult result = new SetTimeTableInvokeItemResult();
		try
		{
			JSONObject json = new JSONObject(response_result);
			// optInt gives 0 and optString gives an empty string for a missing key. If the reply
			// is not JSON at all, the result is returned with its fields unset.
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public class SetTimeTableInvokeItemResult extends HttpInvokeResult
	{

	}
}
