/*
 * Sends a friend application to the user cust_id through applyFriend, with the caller's id and
 * token in the query. The answer carries only status and msg, which InvokeResultReader copies into
 * an otherwise empty result type.
 */
package com.quavatro.yihengim.invokeitems.contacts;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;
import com.quavatro.yihengim.invokeitems.InvokeResultReader;

/** Asks a user to become a friend. */
public class AppleAddFriendInvokItem extends BaseHttpInvokeItem {
	public AppleAddFriendInvokItem(String cust_id) {
		SetUrl(APIConfiguration.getBaseUrl() + "Cust/Friend/applyFriend?custid=" + cust_id + "&" + APIConfiguration.getCustIdAndToken());
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		AppleAddFriendInvokItemResult result = new AppleAddFriendInvokItemResult();
		// The parsed JSON is not needed, since no data is read; a body that is not JSON leaves
		// status -1.
		InvokeResultReader.read(result, responseBody);
		return result;
	}

	public class AppleAddFriendInvokItemResult extends HttpInvokeResult {
	}

	@Override
	public AppleAddFriendInvokItemResult getOutput() {
		return (AppleAddFriendInvokItemResult) GetResultObject();
	}
}
