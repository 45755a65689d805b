/*
 * Fetches a chat's members by chat id, with the user's id and token in the query.
 * GroupMemberSerializer turns the answer's data array into GroupMemberEntity objects, and
 * InvokeResultReader fills the common fields.
 */
package com.quavatro.yihengim.invokeitems.talk;

import com.pelvalor.android.entity.GroupMemberEntity;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;
import com.quavatro.yihengim.invokeitems.InvokeResultReader;
import com.quavatro.yihengim.serializations.GroupMemberSerializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** The members of a group. */
public class GetGroupMembersListInvokeItem extends BaseHttpInvokeItem {
	public GetGroupMembersListInvokeItem(String group_id) {
		SetUrl(APIConfiguration.getBaseUrl() + "Chat/Chat/getChatCusts?chatid=" + group_id + "&" + APIConfiguration.getCustIdAndToken());
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetGroupMembersListInvokeItemResult result = new GetGroupMembersListInvokeItemResult();
		JSONObject json = InvokeResultReader.read(result, responseBody);
		// data must be an array here. A missing key or a value that is not an array gives null,
		// and participants then stays null.
		JSONArray data = json == null ? null : json.optJSONArray("data");
		if (data != null) {
			result.participants = GroupMemberSerializer.deserializeUsers(data);
		}
		return result;
	}

	public class GetGroupMembersListInvokeItemResult extends HttpInvokeResult {
		/**
		 * Null when the answer had no data array, so check it before use.
		 */
		public ArrayList<GroupMemberEntity> participants;
	}

	@Override
	public GetGroupMembersListInvokeItemResult getOutput() {
		return (GetGroupMembersListInvokeItemResult) GetResultObject();
	}
}
