/*
 * Requests one page of attendance rows and turns them into AttendanceEntity objects. The
 * constructor builds the URL. DeserializeResult reads status and msg, then walks the nested
 * data.data array and passes each element to desAttendanceEntity. AttendanceHandle reads the
 * outcome through getOutPut.
 */
package com.quavatro.yihengim.activity.attendance;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceListInvokeItem extends BaseHttpInvokeItem {

	public AttendanceListInvokeItemResult getOutPut(){
		return (AttendanceListInvokeItemResult)this.GetResultObject();
	}

	public AttendanceListInvokeItem(String entid, String custids, String startdate, String enddate, int page) {
		// Page size is fixed at 12, and pageIndex is the caller's page as given; the list screen
		// starts at 1.
		String url = APIConfiguration.getBaseUrl()
				+ "Oa/Attendance/getAttendanceList?entid="
				+ entid 
				+ "&custids="
				+ custids
				+ "&enddate="
				+ enddate
				+ "&startdate="
				+ startdate
				+ "&pageIndex="
				+ page
				+ "&pageSize="
				+ 12
				+ "&"
				+ APIConfiguration.getCustIdAndToken();
		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responsebody) {
		AttendanceListInvokeItemResult mAttendanceListInvokeItemResult = new AttendanceListInvokeItemResult();
		try {
			// Only this parse throws, so a body that is not a JSON object leaves an empty list and
			// status and msg at their initial values.
			JSONObject json = new JSONObject(responsebody);
			mAttendanceListInvokeItemResult.status = json.optInt("status");
			mAttendanceListInvokeItemResult.msg = json.optString("msg");
			// Rows sit one level down, in data.data; if either level is missing or of another
			// type, the list stays empty while status and msg are still set.
			JSONObject dataJson = json.optJSONObject("data");
			if (dataJson != null) {
				JSONArray arr = dataJson.optJSONArray("data");
				if (arr != null) {
					for (int i = 0, size = arr.length(); i < size; i++) {
						JSONObject messageJson = arr.optJSONObject(i);
						mAttendanceListInvokeItemResult.arrayList.add(desAttendanceEntity(messageJson));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mAttendanceListInvokeItemResult;
	}

	private AttendanceEntity desAttendanceEntity(JSONObject json){
		AttendanceEntity mAttendanceEntity = new AttendanceEntity();
		// Each opt call yields 0 or "" for a missing key, so a missing checkintime or checkouttime
		// reads as 0, which the adapter shows as not signed.
		mAttendanceEntity.abnormal = json.optInt("abnormal");
		mAttendanceEntity.id = json.optInt("id");
		mAttendanceEntity.entid = json.optInt("entid");
		mAttendanceEntity.checkindate = json.optString("checkindate");
		mAttendanceEntity.custid = json.optString("custid");
		mAttendanceEntity.checkintime = json.optLong("checkintime");
		mAttendanceEntity.checkouttime = json.optLong("checkouttime");
		mAttendanceEntity.timetablestart = json.optString("timetablestart");
		mAttendanceEntity.timetableend = json.optString("timetableend");
		return mAttendanceEntity;
	}

	public class AttendanceListInvokeItemResult extends HttpInvokeResult {
		/**
		 * Created empty along with the result, so a parsed result never hands back a null list.
		 */
		public ArrayList<AttendanceEntity> arrayList = new ArrayList<AttendanceEntity>();
	}	
}
