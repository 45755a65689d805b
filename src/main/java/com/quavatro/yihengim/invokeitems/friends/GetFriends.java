/*
 * Loads the signed-in user's friends from getFriendList, with the id and token in the query.
 * InvokeResultReader fills status and msg, and the data array, when present, becomes a list of
 * FriendEntity through FriendSerializer.DeserializeFriends.
 */
package com.quavatro.yihengim.invokeitems.friends;

import com.pelvalor.android.entity.FriendEntity;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;
import com.quavatro.yihengim.invokeitems.InvokeResultReader;
import com.quavatro.yihengim.serializations.FriendSerializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** The friend list of the user. */
public class GetFriends extends BaseHttpInvokeItem {
	public GetFriends() {
		SetUrl(APIConfiguration.getBaseUrl() + "Cust/Friend/getFriendList?" + APIConfiguration.getCustIdAndToken());
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		getAllFriendResult result = new getAllFriendResult();
		JSONObject json = InvokeResultReader.read(result, responseBody);
		// friends stays null, not empty, when the body is not JSON or when data is missing or is
		// not an array.
		JSONArray data = json == null ? null : json.optJSONArray("data");
		if (data != null) {
			result.friends = FriendSerializer.DeserializeFriends(data);
		}
		return result;
	}

	public class getAllFriendResult extends HttpInvokeResult {
		public ArrayList<FriendEntity> friends;
	}

	@Override
	public getAllFriendResult getOutput() {
		return (getAllFriendResult) GetResultObject();
	}
}
