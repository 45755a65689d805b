package com.quavivia.android.http.net;

import java.util.HashMap;

/**
 * One HTTP request: its address, method and form parameters, and after a run the response body
 * and the object DeserializeResult made of it.
 */
public abstract class HttpInvokeItem {
	private String mUrl;
	private String mMethod = "GET";
	private HashMap<String, String> mRequestParams;
	private String mResponseBody;
	private Object mResultObject;

	public void SetUrl(String url) {
		mUrl = url;
	}

	public String GetUrl() {
		return mUrl;
	}

	public void SetMethod(String method) {
		mMethod = method;
	}

	public String GetMethod() {
		return mMethod;
	}

	public void SetRequestParams(HashMap<String, String> params) {
		mRequestParams = params;
	}

	public HashMap<String, String> GetRequestParams() {
		return mRequestParams;
	}

	/** Turns the response body into the result object; an exception gives a null result. */
	protected abstract Object DeserializeResult(String responseBody) throws Exception;

	public Object GetResultObject() {
		return mResultObject;
	}

	public String GetResponseBody() {
		return mResponseBody;
	}

	void SetResponseBody(String body) {
		mResponseBody = body;
		try {
			mResultObject = DeserializeResult(body);
		} catch (Exception e) {
			e.printStackTrace();
			mResultObject = null;
		}
	}
}
