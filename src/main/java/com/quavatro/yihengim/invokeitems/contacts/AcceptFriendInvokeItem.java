/*
 * Accepts the friend request identified by noticeId through the acceptFriend endpoint, with the
 * signed-in user's id and token appended to the query. InvokeResultReader fills status and msg,
 * and the data object, when present, is turned into a FriendEntity on the result by
 * FriendSerializer.
 */
package com.quavatro.yihengim.invokeitems.contacts;

import com.pelvalor.android.entity.FriendEntity;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;
import com.quavatro.yihengim.invokeitems.InvokeResultReader;
import com.quavatro.yihengim.serializations.FriendSerializer;

import org.json.JSONObject;

/** Accepts a friend request; the answer holds the new friend. */
public class AcceptFriendInvokeItem extends BaseHttpInvokeItem {
	public AcceptFriendInvokeItem(String noticeId) {
		SetUrl(APIConfiguration.getBaseUrl() + "Cust/Friend/acceptFriend?noticeid=" + noticeId + "&" + APIConfiguration.getCustIdAndToken());
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		AcceptFriendResult result = new AcceptFriendResult();
		JSONObject json = InvokeResultReader.read(result, responseBody);
		// friend stays null when the body is not JSON or when data is missing or is not an object.
		JSONObject data = json == null ? null : json.optJSONObject("data");
		if (data != null) {
			result.friend = FriendSerializer.DeserializeFriend(data);
		}
		return result;
	}

	public class AcceptFriendResult extends HttpInvokeResult {
		public FriendEntity friend;
	}

	@Override
	public AcceptFriendResult getOutput() {
		// Casts the stored result to the type that DeserializeResult builds.
		return (AcceptFriendResult) GetResultObject();
	}
}
