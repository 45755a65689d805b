/*
 * Only sets the URL: the notice id, then the current user's id and token from APIConfiguration. No
 * request parameters and no result type are added.
 */
package com.quavatro.yihengim.invokeitems.talk;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;

/** The group's manager accepts a join request (the notice of a group system message type 25). */
public class AcceptJoinGroupInvokeItem extends BaseHttpInvokeItem {
	public AcceptJoinGroupInvokeItem(String noticeId) {
		SetUrl(APIConfiguration.getBaseUrl() + "Chat/Chat/acceptJoinChat?noticeid=" + noticeId + "&"
				+ APIConfiguration.getCustIdAndToken());
	}
}
