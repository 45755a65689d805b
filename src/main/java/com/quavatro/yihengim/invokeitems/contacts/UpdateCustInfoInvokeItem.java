/*
 * Updates a single profile field of the signed-in user: the field name and its value travel as one
 * request parameter to updateCustInfo, e.g. field "sex" with its new value, and the caller's
 * credentials go in the query.
 */
package com.quavatro.yihengim.invokeitems.contacts;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

/** Changes one field (sex, area) of the signed-in user's profile. */
public class UpdateCustInfoInvokeItem extends BaseHttpInvokeItem {
	public UpdateCustInfoInvokeItem(String field, String value) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(field, value);
		SetRequestParams(params);
		SetUrl(APIConfiguration.getBaseUrl() + "Cust/Cust/updateCustInfo?" + APIConfiguration.getCustIdAndToken());
	}
}
