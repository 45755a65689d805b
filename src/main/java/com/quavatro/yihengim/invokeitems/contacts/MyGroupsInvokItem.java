/*
 * Loads the signed-in user's group chats from myChatList; the query carries only the caller's id
 * and token. After InvokeResultReader records status and msg, the data array, when present, is
 * turned into GroupTalkEntity objects by GroupListSerializer.
 */
package com.quavatro.yihengim.invokeitems.contacts;

import com.pelvalor.android.entity.GroupTalkEntity;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;
import com.quavatro.yihengim.invokeitems.InvokeResultReader;
import com.quavatro.yihengim.serializations.GroupListSerializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** The groups the user belongs to. */
public class MyGroupsInvokItem extends BaseHttpInvokeItem {
	public MyGroupsInvokItem() {
		SetUrl(APIConfiguration.getBaseUrl() + "Chat/Chat/myChatList?" + APIConfiguration.getCustIdAndToken());
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		MyGroupsInvokItemResult result = new MyGroupsInvokItemResult();
		JSONObject json = InvokeResultReader.read(result, responseBody);
		// optJSONArray returns null when data is missing or is not an array, for example an
		// object, so groups stays null rather than empty in that case.
		JSONArray data = json == null ? null : json.optJSONArray("data");
		if (data != null) {
			result.groups = GroupListSerializer.deserializeGroups(data);
		}
		return result;
	}

	public class MyGroupsInvokItemResult extends HttpInvokeResult {
		public ArrayList<GroupTalkEntity> groups;
	}

	@Override
	public MyGroupsInvokItemResult getOutput() {
		// Casts the stored result to the type DeserializeResult builds.
		return (MyGroupsInvokItemResult) GetResultObject();
	}
}
