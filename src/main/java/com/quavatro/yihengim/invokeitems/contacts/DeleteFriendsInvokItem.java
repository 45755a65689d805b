/*
 * Removes to_cust_id from the friend list through deleteFriend, passing the caller's id and token
 * in the query. Only the answer's status and msg are kept, read by InvokeResultReader into an
 * empty result subclass.
 */
package com.quavatro.yihengim.invokeitems.contacts;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;
import com.quavatro.yihengim.invokeitems.InvokeResultReader;

/** Ends a friendship. */
public class DeleteFriendsInvokItem extends BaseHttpInvokeItem {
	public DeleteFriendsInvokItem(String to_cust_id) {
		SetUrl(APIConfiguration.getBaseUrl() + "Cust/Friend/deleteFriend?custid=" + to_cust_id + "&" + APIConfiguration.getCustIdAndToken());
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		DeleteFriendsInvokItemResult result = new DeleteFriendsInvokItemResult();
		// No data field is read; a body that is not JSON gives status -1 with msg "bad response".
		InvokeResultReader.read(result, responseBody);
		return result;
	}

	public class DeleteFriendsInvokItemResult extends HttpInvokeResult {
	}

	@Override
	public DeleteFriendsInvokItemResult getOutput() {
		return (DeleteFriendsInvokItemResult) GetResultObject();
	}
}
