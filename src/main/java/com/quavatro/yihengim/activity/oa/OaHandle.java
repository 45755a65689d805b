/*
 * Queues the workbench request for an enterprise and always answers through
 * IGetOaDataResultListener. On success the listener gets the parsed status, msg and groups. It
 * gets status -1 and a null list when the output is missing or the request fails. Callers must
 * therefore check for a null list before use.
 */
package com.quavatro.yihengim.activity.oa;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;

import java.util.ArrayList;

public class OaHandle {

	public interface IGetOaDataResultListener {
		public void onDataResult(int status, String msg,ArrayList<AppGroupEntity> arrayList);
	}
	
	/**
	 * The listener is called once per request, from whichever callback the queue invokes.
	 */
	public void getOaData(int entid,final IGetOaDataResultListener mIGetOaDataResultListener){
		final GetOaInvokeItem mInvokeItem = new GetOaInvokeItem(entid);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(mInvokeItem).SetRequestType(4),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item,
							boolean isLocalFile, String cache_file) {
						GetOaInvokeItem.GetOaInvokeItemResult result = ((GetOaInvokeItem)item).getOutput();
						if(result != null){
							mIGetOaDataResultListener.onDataResult(result.status, result.msg,result.arrayList);
						}else{
							// A missing output is reported like a failure, with an empty message.
							mIGetOaDataResultListener.onDataResult(-1, "", null);
						}
					}

					@Override
					public void OnFail(boolean isLocalFile, String reason) {
						// The failure reason is passed as the message.
						mIGetOaDataResultListener.onDataResult(-1, reason, null);
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}
				});

	}
}
