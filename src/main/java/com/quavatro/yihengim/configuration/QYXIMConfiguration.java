/*
 * Keeps one user's settings and cached state in a private SharedPreferences file named "config_"
 * plus the customer id, so each account gets its own store. Each setter opens an editor, writes
 * one key and commits. Each getter reads its key with a fixed default, which applies until the
 * first write. The constructor also derives an app folder on external storage from the package
 * name, and the recorder path builds on that folder.
 */
package com.quavatro.yihengim.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;

import com.quavivia.android.http.common.SystemUtil;
import com.quavatro.yihengim.QYXApplication;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>
 * 企业信聊配置表 （跟随用户走）
 *
 */
public class QYXIMConfiguration {
    /**
     * Ends with a file separator, so a file name can be appended directly. getRecorderPath, for
     * example, gives this folder plus "record.amr".
     */
    public final String root_path;

    public String getSharePicPath() {
        // Uses the top of external storage rather than root_path, so the shared picture is written
        // outside the app folder.
        return Environment.getExternalStorageDirectory() + "/share.jpg";
    }

    public String getRecorderPath() {
        return root_path + "record.amr";
    }

    /**
     * Static, so every instance and account shares one worker thread, and tasks submitted to it
     * run one at a time in submission order.
     */
    public static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Needs the application context to exist already. custid selects the preferences file, so two
     * instances built with the same id read and write the same data.
     */
    public QYXIMConfiguration(String custid) {
        String applicationName = QYXApplication.getAppContext().getPackageName();
        sharePreferences = QYXApplication.getAppContext().getSharedPreferences("config_" + custid,
                Context.MODE_PRIVATE);
        this.root_path = SystemUtil.GetExternalStorageDir() + applicationName + File.separator;

    }

    public void setMsgShake(int shake) {
        Editor editor = sharePreferences.edit();
        editor.putInt("shake", shake);
        // commit writes synchronously and blocks the caller until the value is stored, and every
        // setter below works the same way.
        editor.commit();
    }

    public void setMsgVoice(int voice) {
        Editor editor = sharePreferences.edit();
        editor.putInt("voice", voice);
        editor.commit();
    }

    public void setMsgNotic(int is_notice) {
        Editor editor = sharePreferences.edit();
        editor.putInt("is_notice", is_notice);
        editor.commit();
    }

    public void setMsgLockScreen(int is_lock_screen) {
        Editor editor = sharePreferences.edit();
        editor.putInt("is_lock_screen", is_lock_screen);
        editor.commit();
    }

    public int getMsgLockScreen() {
        // Lock-screen, notice and voice default to 1 and shake defaults to 0, so before any setter
        // runs the first three report 1.
        return sharePreferences.getInt("is_lock_screen", 1);
    }

    public int getMsgNotice() {
        return sharePreferences.getInt("is_notice", 1);
    }

    public int getMsgShake() {
        return sharePreferences.getInt("shake", 0);
    }

    public int getMsgVoice() {
        return sharePreferences.getInt("voice", 1);
    }

    public long getFriendLastUpdateId() {
        // Reads 0 for an account that has never stored an id.
        return sharePreferences.getLong("friendLastUpdateId", 0);
    }

    public void setFriendLastUpdateId(long last_update_id) {
        Editor editor = sharePreferences.edit();
        editor.putLong("friendLastUpdateId", last_update_id);
        editor.commit();
    }

    public String getUserName() {
        return sharePreferences.getString("userName", "");
    }

    public void setUserName(String userName) {
        Editor editor = sharePreferences.edit();
        editor.putString("userName", userName);
        editor.commit();
    }

    public String getUserSignature() {
        return sharePreferences.getString("UserSignature", "");
    }

    public void setUserSignature(String UserSignature) {
        Editor editor = sharePreferences.edit();
        editor.putString("UserSignature", UserSignature);
        editor.commit();
    }

    public void setIsFirstLogin(boolean isfirstlogin) {
        Editor editor = sharePreferences.edit();
        editor.putBoolean("is_first_login", isfirstlogin);
        editor.commit();
    }

    public boolean getIsFirstLogin() {
        // Defaults to false, so an account that never stored the flag does not read as a first
        // login.
        return sharePreferences.getBoolean("is_first_login", false);
    }

    public int getUnreadChatMsgCount() {
        return sharePreferences.getInt("unreadChatMsgCount", 0);
    }

    public void setUnreadChatMsgCount(int val) {
        Editor editor = sharePreferences.edit();
        editor.putInt("unreadChatMsgCount", val);
        editor.commit();
    }

    public void setIsNewFriend(int val) {
        Editor editor = sharePreferences.edit();
        editor.putInt("new_friend", val);
        editor.commit();
    }

    public int getIsNewFriend() {
        return sharePreferences.getInt("new_friend", 0);
    }

    public void setContactsJson(String contacts_json) {
        Editor editor = sharePreferences.edit();
        editor.putString("contacts_json", contacts_json);
        editor.commit();
    }

    public String getContactsJson() {
        // Callers get an empty string, not null, when nothing was stored.
        return sharePreferences.getString("contacts_json", "");
    }

    public void setSelectedCompany(String company_name) {
        Editor editor = sharePreferences.edit();
        editor.putString("company_name", company_name);
        editor.commit();
    }

    public String getSelectedCompany() {
        return sharePreferences.getString("company_name", "");
    }

    public void setSelectedCompanyId(int company_id) {
        Editor editor = sharePreferences.edit();
        editor.putInt("company_id", company_id);
        editor.commit();
    }

    public int getSelectedCompanyId() {
        return sharePreferences.getInt("company_id", 0);
    }

    public void setLoginPwd(String login_pwd) {
        Editor editor = sharePreferences.edit();
        editor.putString("login_pwd", login_pwd);
        editor.commit();
    }

    public String getLoginPwd() {
        return sharePreferences.getString("login_pwd", "");
    }


    /**
     * Assigned once in the constructor, and every accessor goes through it.
     */
    private SharedPreferences sharePreferences;

}
