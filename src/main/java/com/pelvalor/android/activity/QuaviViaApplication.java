/*
 * Holds process-wide state for the app. onCreate records the package name and this object as the
 * shared instance, creates a folder named after the package under external storage, and passes
 * that path to AppConfig. The customer id lives in the "account_config" shared preferences.
 * getDbHelper lazily opens a MyDbHelper keyed by that id and caches it until closeDbHelper, and
 * initDB chains close, reopen and a message-status update, so it belongs after setCustId when the
 * account changes.
 */
package com.pelvalor.android.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.pelvalor.android.config.AppConfig;
import com.pelvalor.android.database.MyDbHelper;
import com.pelvalor.android.database.TalkMsgManager;

import java.io.File;

public class QuaviViaApplication extends Application {
	protected static Context appContext;
	private static String applicationName;
	public static boolean isDebug = true;
	public static boolean isWriteToSDCard = true;
	private static QuaviViaApplication mApplication = null;
	public MyDbHelper mDbHelper;
	private TalkMsgManager mTalkMsgManager = new TalkMsgManager();
	private String appPackageName = "";
	private String appName = "";

	/**
	 * Returns the instance stored by onCreate. If it is called before onCreate, it creates and
	 * stores a plain new object instead.
	 */
	public static QuaviViaApplication getInstance() {
		if (mApplication == null) {
			mApplication = new QuaviViaApplication();
		}

		return mApplication;
	}

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * Returns the external storage root with a trailing separator when the medium is mounted,
	 * otherwise an empty string, so callers can append a relative name directly.
	 */
	public static String GetExternalStorageDir() {
		String sdcardState = Environment.getExternalStorageState();
		String mStrRootDir = "";
		if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
			mStrRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		}
		return mStrRootDir;
	}

	@Override
	public void onCreate() {
		applicationName = this.getPackageName();
		mApplication = this;
		// With a mounted card this is <root>/<package>/, and mkdirs also creates any missing
		// parents.
		File fAppFolder = new File(GetExternalStorageDir() + applicationName + File.separator);
		if (!fAppFolder.exists()) {
			fAppFolder.mkdirs();
		}
		AppConfig.getInstance().SetRootPath(GetExternalStorageDir() + applicationName + File.separator);
	}

	protected void setDevelopModel(boolean isDevelopmentModel) {
		isDebug = isDevelopmentModel;
	}

	protected void setWriteLogToSDCard(boolean isWrite) {
		isWriteToSDCard = isWrite;
	}

	public String getAppPackageName() {
		return appPackageName;
	}

	protected void setAppPackageName(String _AppPackageName) {
		appPackageName = _AppPackageName;
	}

	public String getAppName() {
		return appName;
	}

	protected void setAppName(String _AppName) {
		appName = _AppName;
	}
	
	/**
	 * Returns the cached helper, or builds one for the current customer id. It returns null and
	 * caches nothing while no id is stored, so a later call retries.
	 */
	public MyDbHelper getDbHelper(){
		if(mDbHelper == null){
			
			String cust_id = getCustId();
			
			//cust_id为空时不建立数据库，返回null
			if(TextUtils.isEmpty(cust_id)){
				return null;
			}
			mDbHelper = MyDbHelper.getInstance(appContext,cust_id);
		} 
		return mDbHelper;
	}
	
	public void closeDbHelper(){
		if(mDbHelper != null){
			mDbHelper.close();
			mDbHelper = null;
		}
	}
	
	protected void initDB(){
		// Closes first so the next call builds a helper for the id now stored, not the cached one
		// from a previous account.
		closeDbHelper();
		//获取数据库实例，生成对应的数据库对象和表
		getDbHelper();
		mTalkMsgManager.updateAllMsgSendFail();
	}
	
	public static String getCustId(){
		// getCustId and setCustId use the static appContext, so it must be set before either runs.
		// MODE_MULTI_PROCESS lets other processes re-read the file.
		SharedPreferences setting = appContext.getSharedPreferences("account_config", QuaviViaApplication.MODE_MULTI_PROCESS);	
		String cust_id = setting.getString("cust_id", "");
		return cust_id;
	}
	
	public static void setCustId(String cust_id){
		SharedPreferences setting = appContext.getSharedPreferences("account_config", QuaviViaApplication.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("cust_id", cust_id);

		// commit writes synchronously, so a getCustId right after this call sees the new id.
		editor.commit();	
	}
}
