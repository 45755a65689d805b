/*
 * Sends the sign-in, attendance-list, set-timetable and get-timetable requests and passes their
 * outcomes to caller listeners. Each method builds an invoke item that forms its own URL, wraps it
 * in an HttpTextAsyncTask and queues it on the shared HttpRequestAsyncTaskQueue, then returns at
 * once; the result arrives later through an OnHttpRequestTextListener. In every method, OnFail
 * passes the error text to QYXApplication.showToast and reports status -1. OnSuccess calls
 * regDeviceNo, reads the item's parsed result and forwards it, or reports -1 with empty values
 * when that result is null. Every listener argument may be null, and it is checked before each
 * call.
 */
package com.quavatro.yihengim.activity.attendance;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.quavatro.yihengim.QYXApplication;

import java.util.ArrayList;

/**
 * Has no fields; each call makes its own task and callback, so one instance serves many requests,
 * as the list screen's single field shows.
 */
public class AttendanceHandle {

	// 签到
	public void addAttendance(String entid, int type, String longitude, String latitude, final IAttendanceResultListener mIAttendanceResultListener) {
		// Longitude is taken before latitude here, the reverse of setTimeTable's argument order.
		AttendanceInvokeItem mAttendanceInvokeItem = new AttendanceInvokeItem(entid, type, longitude, latitude);
		// OnSuccess casts the invokeItem it receives back to AttendanceInvokeItem, so the task
		// must carry that type.
		HttpTextAsyncTask mHttpTextAsyncTask = new HttpTextAsyncTask(mAttendanceInvokeItem);
		// Same request type as setTimeTable and getSignInTime; getAttendanceList passes 4 instead.
		mHttpTextAsyncTask.SetRequestType(0);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(mHttpTextAsyncTask,
				new OnHttpRequestTextListener() {

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean executed, String errorInfo) {
						// The user sees the error as a toast, and the listener gets the same text
						// with status -1.
						QYXApplication.showToast(errorInfo);
						if (mIAttendanceResultListener != null) {
							mIAttendanceResultListener.onResult(-1, errorInfo);
						}
					}

					@Override
					public void OnSuccess(HttpInvokeItem invokeItem, boolean executed, String strResultText) {
						// Runs on every successful response before the result is read, whatever
						// status the server returned.
						QYXApplication.getInstance_2().regDeviceNo();
						AttendanceInvokeItem mAttendanceInvokeItem = (AttendanceInvokeItem) invokeItem;
						AttendanceInvokeItem.AttendanceInvokeItemResult mAttendanceInvokeItemResult = mAttendanceInvokeItem.getOutPut();
						// A null parsed result is reported with the same status -1 that OnFail
						// uses, but with an empty message, so status alone cannot tell the two
						// apart.
						if (mAttendanceInvokeItemResult != null) {
							if (mIAttendanceResultListener != null) {
								// The server's status is forwarded unchanged; success is judged by
								// callers, and the list screen treats 0 as success.
								mIAttendanceResultListener.onResult(mAttendanceInvokeItemResult.status, mAttendanceInvokeItemResult.msg);
							}
						} else {
							if (mIAttendanceResultListener != null) {
								mIAttendanceResultListener.onResult(-1, "");
							}
						}
					}
				});
	}

	// 获取打卡列表
	public void getAttendanceList(String entid, String custids, String startdate, String enddate, int pageIndex, final IAttendanceListResultListener mIAttendanceListResultListener) {
		AttendanceListInvokeItem mAttendanceListInvokeItem = new AttendanceListInvokeItem(entid, custids, startdate, enddate, pageIndex);
		HttpTextAsyncTask mHttpTextAsyncTask = new HttpTextAsyncTask(mAttendanceListInvokeItem);
		// Request type 4 is the one value here that differs from the other three methods.
		mHttpTextAsyncTask.SetRequestType(4);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(mHttpTextAsyncTask,
				new OnHttpRequestTextListener() {

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean executed, String errorInfo) {
						QYXApplication.showToast(errorInfo);
						if (mIAttendanceListResultListener != null) {
							// The list argument is null on failure, so listeners must check it
							// before use.
							mIAttendanceListResultListener.onAttendanceListResult(-1, errorInfo, null);
						}
					}

					@Override
					public void OnSuccess(HttpInvokeItem invokeItem, boolean executed, String strResultText) {
						QYXApplication.getInstance_2().regDeviceNo();
						AttendanceListInvokeItem mAttendanceListInvokeItem = (AttendanceListInvokeItem) invokeItem;
						AttendanceListInvokeItem.AttendanceListInvokeItemResult mAttendanceListInvokeItemResult = mAttendanceListInvokeItem.getOutPut();
						if (mAttendanceListInvokeItemResult != null) {
							if (mIAttendanceListResultListener != null) {
								// The parsed result creates its list empty, so on this path it is
								// not null but may have no rows.
								mIAttendanceListResultListener.onAttendanceListResult(mAttendanceListInvokeItemResult.status,
										mAttendanceListInvokeItemResult.msg,
										mAttendanceListInvokeItemResult.arrayList);
							}
						} else {
							if (mIAttendanceListResultListener != null) {
								mIAttendanceListResultListener.onAttendanceListResult(-1, "", null);
							}
						}
					}
				});
	}

	// 设置考勤时间
	public void setTimeTable(int entid, String timetablestart, String timetableend,
			String address, String latitude, String longitude,
			final IAttendanceResultListener mIAttendanceResultListener) {
		// entid is an int here, while addAttendance and getAttendanceList take it as a String.
		SetTimeTableInvokeItem mSetTimeTableInvokeItem = new SetTimeTableInvokeItem(entid, timetablestart, timetableend,
				address, latitude, longitude);
		HttpTextAsyncTask mHttpTextAsyncTask = new HttpTextAsyncTask(mSetTimeTableInvokeItem);
		mHttpTextAsyncTask.SetRequestType(0);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(mHttpTextAsyncTask,
				new OnHttpRequestTextListener() {

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean executed, String errorInfo) {
						QYXApplication.showToast(errorInfo);
						if (mIAttendanceResultListener != null) {
							mIAttendanceResultListener.onResult(-1, errorInfo);
						}
					}

					@Override
					public void OnSuccess(HttpInvokeItem invokeItem, boolean executed, String strResultText) {
						QYXApplication.getInstance_2().regDeviceNo();
						SetTimeTableInvokeItem setTimeTableInvokeItem = (SetTimeTableInvokeItem) invokeItem;
						SetTimeTableInvokeItem.SetTimeTableInvokeItemResult mSetTimeTableInvokeItemResult = setTimeTableInvokeItem.getOutPut();
						if (mSetTimeTableInvokeItemResult != null) {
							if (mIAttendanceResultListener != null) {
								// Status and msg come straight from the parsed reply, as in
								// addAttendance.
								mIAttendanceResultListener.onResult(mSetTimeTableInvokeItemResult.status, mSetTimeTableInvokeItemResult.msg);
							}
						} else {
							if (mIAttendanceResultListener != null) {
								mIAttendanceResultListener.onResult(-1, "");
							}
						}
					}
				});
	}

	// 获取考勤时间
	public void getSignInTime(int entid, final IGetSignInTimeListener mIGetSignInTimeListener) {
		GetSignInTimeInvokeItem mGetSignInTimeInvokeItem = new GetSignInTimeInvokeItem(entid);
		HttpTextAsyncTask mHttpTextAsyncTask = new HttpTextAsyncTask(mGetSignInTimeInvokeItem);
		mHttpTextAsyncTask.SetRequestType(0);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(mHttpTextAsyncTask,
				new OnHttpRequestTextListener() {

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean executed, String errorInfo) {
						QYXApplication.showToast(errorInfo);
						if (mIGetSignInTimeListener != null) {
							// On failure every string argument is "", but on success fields the
							// server omitted arrive as null, so listeners must handle both.
							mIGetSignInTimeListener.onGetSignInResult(-1, errorInfo, "", "", "", "", "");
						}
					}

					@Override
					public void OnSuccess(HttpInvokeItem invokeItem, boolean executed, String strResultText) {
						QYXApplication.getInstance_2().regDeviceNo();
						GetSignInTimeInvokeItem mGetSignInTimeInvokeItem = (GetSignInTimeInvokeItem) invokeItem;
						GetSignInTimeInvokeItem.GetSignInTimeInvokeItemResult mGetSignInTimeInvokeItemResult = mGetSignInTimeInvokeItem.getOutPut();
						if (mGetSignInTimeInvokeItemResult != null) {
							if (mIGetSignInTimeListener != null) {
								// Arguments follow IGetSignInTimeListener's order: address,
								// sign-in time, sign-out time, latitude, longitude.
								mIGetSignInTimeListener.onGetSignInResult(mGetSignInTimeInvokeItemResult.status, 
										mGetSignInTimeInvokeItemResult.msg,
										mGetSignInTimeInvokeItemResult.address, mGetSignInTimeInvokeItemResult.sign_in_time,
										mGetSignInTimeInvokeItemResult.sign_out_time, mGetSignInTimeInvokeItemResult.latitude,
										mGetSignInTimeInvokeItemResult.longitude);
							}
						} else {
							if (mIGetSignInTimeListener != null) {
								mIGetSignInTimeListener.onGetSignInResult(-1, "", "", "", "", "", "");
							}
						}
					}
				});
	}

	/**
	 * Status -1 marks a failure detected here; any other value is the server's status field.
	 */
	public interface IAttendanceResultListener {
		public void onResult(int status, String msg);
	}

	/**
	 * arrayList is null when status is -1 and a list, possibly empty, otherwise.
	 */
	public interface IAttendanceListResultListener {
		public void onAttendanceListResult(int status, String msg, ArrayList<AttendanceEntity> arrayList);
	}

	public interface IGetSignInTimeListener {
		public void onGetSignInResult(int status, String msg, String address,
				String signInTime, String signOutTime, String latitude, String longitude);
	}
}
