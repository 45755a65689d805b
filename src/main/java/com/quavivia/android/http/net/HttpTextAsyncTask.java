package com.quavivia.android.http.net;

import android.os.AsyncTask;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;

/**
 * Runs an HttpInvokeItem through HttpText off the UI thread and tells its listener on the UI
 * thread: OnSuccess with the queued item for every HTTP 200, OnFail with a readable reason else.
 */
public class HttpTextAsyncTask extends AsyncTask<Void, Void, Boolean> {
	private final HttpInvokeItem mItem;
	private int mRequestType = 0;
	private OnHttpRequestTextListener mListener;
	private HttpText mHttpText;

	public HttpTextAsyncTask(HttpInvokeItem item) {
		mItem = item;
	}

	public HttpTextAsyncTask SetRequestType(int type) {
		mRequestType = type;
		return this;
	}

	public void SetOnHttpRequestTextListener(OnHttpRequestTextListener listener) {
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		mHttpText = new HttpText(mItem).SetRequestType(mRequestType);
		return mHttpText.Start();
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (mListener == null) {
			return;
		}
		if (ok) {
			mListener.OnSuccess(mItem, mHttpText.IsCache(), "");
		} else {
			mListener.OnFail(false, mHttpText.GetError());
		}
	}
}
