package com.quavatro.yihengim;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.utilities.Utils;
import com.pelvalor.android.weight.QuaviViaWeightApplication;
import com.pelvalor.android.weight.utils.baidumap.BaiduLoacationUtil;
import com.quavatro.yihengim.activity.PushServiceConn;
import com.quavatro.yihengim.configuration.QYXIMConfiguration;
import com.quavatro.yihengim.invokeitems.login.RegOrCancelDeviceNoInvokeItem;
import com.quavatro.yihengim.utilities.QyxEmoji;
import com.quavivia.android.http.QuaviViaHttpApplication;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;

import java.util.ArrayList;

/** The application: initialises the libraries, keeps the logged-in user and the open screens. */
public class QYXApplication extends QuaviViaApplication {
	/** The folder of the app's files on external storage, as FileUtils' callers name it. */
	private static final String APP_FOLDER = "HongGuanJia";

	public enum PAGE {
		PAGE_NULL, PAGE_TALK, PAGE_TALK_DETAIL
	}

	public static QYXIMConfiguration config;
	public static int notification_sum = 0;
	public static boolean IS_REFRESH_TOP_MSG = false;
	public static boolean IS_SHOW_NEW_FRIENDS = false;
	public static boolean IS_CHECK_CUST_STATUS = false;
	public static boolean is_have_network = true;

	private static QYXApplication instance;
	private static String deviceNoRegisteredFor = "";
	private final ArrayList<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		appContext = getApplicationContext();
		super.onCreate();
		setAppPackageName(getPackageName());
		setAppName(APP_FOLDER);
		instance = this;
		QuaviViaHttpApplication.getInstance().initData(getPackageName(), this);
		QyxEmoji emoji = new QyxEmoji();
		QuaviViaWeightApplication.getInstance().initData(this, emoji._texts, emoji._resourceId, "mood");
		config = new QYXIMConfiguration(getCustId());
		is_have_network = Utils.isNetworkConnected(this);
		if (!TextUtils.isEmpty(getCustId())) {
			initDB();
		}
		PushServiceConn.getInstance(getApplicationContext());
	}

	public static QYXApplication getInstance_2() {
		return instance;
	}

	/** Stores a log-in and switches settings and database to that user. */
	public static void saveLogin(String custid, String token) {
		setCustId(custid);
		setAccessToken(token);
		config = new QYXIMConfiguration(custid);
		deviceNoRegisteredFor = "";
		if (instance != null) {
			instance.initDB();
		}
	}

	private static SharedPreferences accountPrefs() {
		return appContext.getSharedPreferences("account_config", Context.MODE_MULTI_PROCESS);
	}

	public static String getAccessToken() {
		return accountPrefs().getString("access_token", "");
	}

	public static void setAccessToken(String token) {
		accountPrefs().edit().putString("access_token", token).commit();
	}

	public static String getUserMobilePhone() {
		return accountPrefs().getString("mobile_phone", "");
	}

	public static void setUserMobilePhone(String mobile) {
		accountPrefs().edit().putString("mobile_phone", mobile).commit();
	}

	public static boolean getIsLogoutConfig() {
		return accountPrefs().getBoolean("is_logout", true);
	}

	public static void setIsLogoutConfig(boolean is_logout) {
		accountPrefs().edit().putBoolean("is_logout", is_logout).commit();
	}

	public static void showToast(final String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(int resId) {
		showToast(appContext.getString(resId));
	}

	/** The placeholder shown in lists for a non-text message category; "" for text and unknown ones. */
	public static String GetMsgContentTypeName(int category) {
		int resId;
		switch (category) {
		case 2:
			resId = R.string.last_image_message;
			break;
		case 3:
			resId = R.string.last_gif_message;
			break;
		case 4:
			resId = R.string.last_record_message;
			break;
		case 5:
			resId = R.string.last_audio_message;
			break;
		case 6:
			resId = R.string.last_file_message;
			break;
		case 16:
			resId = R.string.last_gif_exp_message;
			break;
		case 17:
			resId = R.string.last_location_message;
			break;
		case 34:
			resId = R.string.last_video_chat;
			break;
		default:
			return "";
		}
		return appContext.getString(resId);
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every open screen. */
	public void exit() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

	/** Tells the server this device's number, once per log-in. */
	public void regDeviceNo() {
		String login = getCustId() + ":" + getAccessToken();
		if (TextUtils.isEmpty(getCustId()) || TextUtils.isEmpty(getAccessToken()) || login.equals(deviceNoRegisteredFor)) {
			return;
		}
		deviceNoRegisteredFor = login;
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(new RegOrCancelDeviceNoInvokeItem(false)).SetRequestType(0),
				new OnHttpRequestTextListener() {
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
					}

					public void OnFail(boolean isCache, String reason) {
						deviceNoRegisteredFor = "";
					}

					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}
				});
	}

	public BaiduLoacationUtil GetBaiduLoacationUtil() {
		return BaiduLoacationUtil.getInstance(this);
	}

	/** Hands a chat message to the push service; without one it is marked failed. */
	public void sendMessage(QyxMsg msg) {
		PushServiceConn conn = PushServiceConn.getInstance(this);
		try {
			if (conn.pushService != null) {
				conn.pushService.sendMessage(msg);
				return;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		msg.send_status = "n";
		conn.startChatService();
	}
}
