/*
 * Fetches one group's details by id through a GET URL that carries the group id and the caller's
 * id and token. The parser fills a GroupTalkEntity field by field and keeps the whole data object
 * as group_info_json. It passes the custList array to GroupMemberSerializer to build the
 * participant list.
 */
package com.quavatro.yihengim.invokeitems;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.serializations.GroupMemberSerializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**查询群详情 **/
public class GetGroupMessageDetail extends HttpInvokeItem {

	public GetGroupMessageDetail(String group_id) {
		String url = APIConfiguration.getBaseUrl()
				+ "Chat/Chat/getChatDetail?chatid=" + group_id + "&"
				+ APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetGroupMessageDetailResult result = new GetGroupMessageDetailResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			JSONObject dataJson = json.optJSONObject("data");
			if (dataJson != null) {
				result.groupTalk.introduce = dataJson.optString("introduce");
				result.groupTalk.creator_cust_name = dataJson
						.optString("nickname");

				// my_name_in_group is set only when the key is present; otherwise it keeps the
				// entity's default value.
				if (dataJson.has("_nickname")) {
					result.groupTalk.my_name_in_group = dataJson
							.optString("_nickname");
				}

				result.groupTalk.group_name = dataJson.optString("chatname");
				result.groupTalk.group_id = Long.valueOf(dataJson
						.optString("chatid"));
				result.groupTalk.max_count = dataJson.optInt("maxcustnum");
				result.groupTalk.has_count = dataJson.optInt("custnum");
				result.groupTalk.is_admin = dataJson.optInt("_isadmin");
				// The string is taken before custList is removed below, so the stored JSON still
				// includes the member list.
				result.groupTalk.group_info_json = dataJson.toString();
				result.groupTalk.join_status = dataJson.optInt("_exist");
				result.groupTalk.creator_cust_id = dataJson.optString("custid");

				if (dataJson.has("custList")) {
					JSONArray joArray = dataJson.optJSONArray("custList");
					if (joArray != null) {
						result.participants = GroupMemberSerializer
								.deserializeUsers(joArray);
						dataJson.remove("custList");
					}
				}
			}

		} catch (JSONException e) {
			// A JSON error stops filling at that point, and the partly filled result is still
			// returned.
			e.printStackTrace();
		}

		return result;
	}

	/**自定义返回类**/
	public class GetGroupMessageDetailResult {
		public int status;
		public String msg;
		public GroupTalkEntity groupTalk;
		public ArrayList<GroupMemberEntity> participants;
		public ArrayList<Long> deleteCustIdArr;

		/**
		 * groupTalk and deleteCustIdArr start non-null. participants stays null unless the reply
		 * contains a custList array.
		 */
		public GetGroupMessageDetailResult() {
			groupTalk = new GroupTalkEntity();
			deleteCustIdArr = new ArrayList<Long>();
		}
	}

	public GetGroupMessageDetailResult getOutput() {
		return (GetGroupMessageDetailResult) GetResultObject();
	}
}
