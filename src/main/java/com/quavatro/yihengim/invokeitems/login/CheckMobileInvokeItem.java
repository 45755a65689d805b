/*
 * Asks checkMobile whether a phone number can be registered; no credentials are sent, and the
 * number is URL-encoded. Only status and msg are read.
 */
package com.quavatro.yihengim.invokeitems.login;

import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;
import com.quavatro.yihengim.invokeitems.InvokeResultReader;
import com.quavivia.android.http.utils.StringUtils;

/** Is the phone number free to register? (status 0 = yes) */
public class CheckMobileInvokeItem extends BaseHttpInvokeItem {
	public CheckMobileInvokeItem(String mobile) {
		SetUrl(APIConfiguration.getBaseUrl() + "Cust/Cust/checkMobile?mobile=" + StringUtils.encodeParams(mobile));
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		CheckMobileInvokeItemResult result = new CheckMobileInvokeItemResult();
		// A body that is not JSON gives status -1, so it is never read as the free status 0.
		InvokeResultReader.read(result, responseBody);
		return result;
	}

	public class CheckMobileInvokeItemResult extends HttpInvokeResult {
	}

	@Override
	public CheckMobileInvokeItemResult getOutput() {
		return (CheckMobileInvokeItemResult) GetResultObject();
	}
}
