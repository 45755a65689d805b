/*
 * Static helpers for contacts requests. Each one builds a single request item, adds it as a text
 * task to the shared HttpRequestAsyncTaskQueue singleton and returns at once. The listener runs
 * later and casts the finished HttpInvokeItem back to the type it was built from, then hands
 * getOutput() to the caller. Failures carry only the reason string onward. getAllFriends is the
 * exception: it reports through OnGetAllClassmate and passes no reason.
 */
package com.quavatro.yihengim.activity.contacts;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.quavatro.yihengim.callback.OnCommonCallBack;
import com.quavatro.yihengim.callback.OnGetAllClassmate;
import com.quavatro.yihengim.invokeitems.contacts.AppleAddFriendInvokItem;
import com.quavatro.yihengim.invokeitems.contacts.DeleteFriendsInvokItem;
import com.quavatro.yihengim.invokeitems.contacts.ReportFriendsInvokItem;
import com.quavatro.yihengim.invokeitems.friends.GetFriends;

/**
 * Each method queues one contacts request and passes the outcome to the caller's callback.
 * Progress reports are ignored.
 */
public class ContactsHandle {
	/**
	 * The target id goes into the request item as given. OnSuccess receives that same item back,
	 * which is why the cast below to DeleteFriendsInvokItem holds.
	 */
	public static void deleteFriends(String to_cust_id,
			final OnCommonCallBack mBack) {
		final DeleteFriendsInvokItem item = new DeleteFriendsInvokItem(
				to_cust_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						DeleteFriendsInvokItem.DeleteFriendsInvokItemResult result = ((DeleteFriendsInvokItem) item)
								.getOutput();
						// The result goes to onSuccess without any of its fields or status being
						// read. A success here means only that the request completed, so the
						// caller must check the result itself.
						mBack.onSuccess(result);
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						// The isCache flag is dropped, so only the reason string reaches the
						// caller.
						mBack.onFailed(reason);
					}
				});
	}
	
	/**
	 * Same flow as deleteFriends, built from the id of the user who receives the request.
	 */
	public static void applyAddFriend(String cust_id, final OnCommonCallBack mOnCommonCallBack){
		final AppleAddFriendInvokItem item = new AppleAddFriendInvokItem(cust_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						AppleAddFriendInvokItem.AppleAddFriendInvokItemResult result = ((AppleAddFriendInvokItem) item)
								.getOutput();
						mOnCommonCallBack.onSuccess(result);
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						mOnCommonCallBack.onFailed(reason);
					}
				});
	}

	/**
	 * All four report values go into the item unchanged; none is checked here.
	 */
	public static void reportFriends(String content, String to_cust_id,
			int spam_type_id, int type, final OnCommonCallBack mBack) {
		final ReportFriendsInvokItem item = new ReportFriendsInvokItem(content,
				to_cust_id, spam_type_id, type);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						ReportFriendsInvokItem.ReportFriendsInvokItemResult result = ((ReportFriendsInvokItem) item)
								.getOutput();
						mBack.onSuccess(result);
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						mBack.onFailed(reason);
					}
				});
	}

	/** The signed-in user's friend list from the server. */
	public static void getAllFriends(final OnGetAllClassmate mBack) {
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(new GetFriends()).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						// The friend list is passed straight to onSucceeful with no status check.
						mBack.onSucceeful(((GetFriends) item).getOutput());
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						// onFail takes no arguments, so the reason and the cache flag are lost.
						mBack.onFail();
					}
				});
	}
}
