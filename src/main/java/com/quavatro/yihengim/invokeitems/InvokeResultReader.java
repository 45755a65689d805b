/*
 * Shared first step of the invoke items' DeserializeResult: fills status and msg from the JSON
 * answer and returns the parsed object, so each caller can pull its own data field.
 */
package com.quavatro.yihengim.invokeitems;

import com.quavatro.yihengim.entities.HttpInvokeResult;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the {status, msg, data} envelope of an answer into a result. */
public class InvokeResultReader {
	/** The parsed answer, or null (status -1) when it is not JSON. */
	public static JSONObject read(HttpInvokeResult result, String responseBody) {
		try {
			JSONObject json = new JSONObject(responseBody);
			// Missing keys do not throw here; optInt then gives status 0.
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			return json;
		} catch (JSONException e) {
			result.status = -1;
			result.msg = "bad response";
			return null;
		}
	}
}
