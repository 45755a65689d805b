/*
 * Starts and binds the push service and keeps its remote interface in one shared instance, so
 * login and logout can switch its state. startConn and stopChatService first store the logout flag
 * in application config, then either call the bound interface directly or start a bind. When the
 * bind completes, onServiceConnected registers the current cust id and token and applies the
 * stored flag, so a call made before binding still takes effect. Logout also sends a device-number
 * cancel request, and a disconnect drops the interface so the next call binds again.
 */
package com.quavatro.yihengim.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.aidl.IPushService;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.invokeitems.login.RegOrCancelDeviceNoInvokeItem;
import com.quavatro.yihengim.service.PushService;

import java.util.List;

public class PushServiceConn {

    private Context mContext;
    /**
     * Package name plus ".service.PushService"; compared with the class names of running services.
     */
    public static final String PUSH_SERVICE_NAME = QYXApplication.getInstance_2().getAppPackageName() + ".service.PushService";
    public ServiceConnection mPushServiceConnection;
    public IPushService pushService;
    /**
     * Guards the check-then-bind in startChatService so concurrent callers do not both start a
     * bind.
     */
    private Object sync = new Object();
    /**
     * Volatile so the double-checked creation in getInstance never hands out a half-built
     * instance.
     */
    private volatile static PushServiceConn instance;

    public PushServiceConn(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The first non-null context creates the instance and later contexts are ignored; a null
     * context only returns what exists, which may be null.
     */
    public static PushServiceConn getInstance(Context context) {
        if (context != null) {
            if (instance == null) {
                synchronized (PushServiceConn.class) {
                    if (instance == null) {
                        instance = new PushServiceConn(context);
                    }
                }
            }
        }
        return instance;
    }

    public void startChatService() {
        synchronized (sync) {
            // Binds again when the service is not among the running services or no interface has
            // arrived yet.
            if (!isServiceRunning(PUSH_SERVICE_NAME) || pushService == null) {
                connPushService();
            }
        }
    }

    /**
     * Scans every running service (limit Integer.MAX_VALUE) and compares each class name with
     * PUSH_SERVICE_NAME; true if any matches.
     */
    public boolean isServiceRunning(String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (RunningServiceInfo si : serviceList) {
            if (PUSH_SERVICE_NAME.equals(si.service.getClassName())) {
                isRunning = true;
            }
        }
        return isRunning;
    }

    public void startConn() {
        // The flag is stored first so a bind that completes later applies "logged in".
        QYXApplication.setIsLogoutConfig(false);
        if (pushService == null) {
            connPushService();
        } else {
            //需要修改登录状态
            try {
                if (pushService != null) {
                    pushService.regRecvMsgCallback(QYXApplication.getCustId(), QYXApplication.getAccessToken());
                    pushService.setLogout(false);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopChatService() {
        // Storing true first makes a later onServiceConnected apply logout; the cancel request is
        // sent in both branches, without waiting for a bind to finish.
        QYXApplication.setIsLogoutConfig(true);
        if (pushService == null) {
            connPushService();
            cancelDeviceNo();
        } else {
            try {
                if (pushService != null) {
                    pushService.setLogout(true);
                    cancelDeviceNo();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enqueues a cancel request (item built with true, request type 0) from a new thread; the
     * empty listener ignores the outcome.
     */
    public void cancelDeviceNo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RegOrCancelDeviceNoInvokeItem item = new RegOrCancelDeviceNoInvokeItem(true);
                HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0),
                        new OnHttpRequestTextListener() {

                            @Override
                            public void OnSuccess(HttpInvokeItem invokeItem, boolean is_load_from_cache,
                                                  String result) {
                            }

                            @Override
                            public void OnProgress(long total_bytes, long downloaded_bytes) {
                            }

                            @Override
                            public void OnFail(boolean is_load_from_cache, String result) {
                            }
                        });
            }
        }).start();
    }

    /**
     * The service is started before binding so it keeps running after an unbind; a bind is made
     * only while no connection object exists, so repeated calls during a bind add no bindings.
     */
    public void connPushService() {
        Intent rIntent = new Intent(mContext, PushService.class);
        mContext.startService(rIntent);
        if (mPushServiceConnection == null) {
            pushServiceConnection();
            mContext.bindService(rIntent, mPushServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void pushServiceConnection() {
        mPushServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clears the interface and the connection so the next connPushService binds
                // afresh.
                pushService = null;
                mContext.unbindService(mPushServiceConnection);
                mPushServiceConnection = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                // Registers the current cust id and token and applies the stored logout flag, so
                // the state set before the bind finished reaches the service.
                pushService = IPushService.Stub.asInterface(service);
                try {
                    pushService.regRecvMsgCallback(QYXApplication.getCustId(), QYXApplication.getAccessToken());
                    pushService.setLogout(QYXApplication.getIsLogoutConfig());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
