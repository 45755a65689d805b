/*
 * Holds the process-wide session values that the messaging code reads: a logout flag, the current
 * and previous customer ids, and the auth token. Double-checked locking creates one instance
 * lazily, and callers read and write the public fields through it.
 */
package com.pelvalor.android.message;

public class PushServiceShareData {

    /**
     * volatile makes the fully built instance visible to threads that skip the lock.
     */
    private static volatile PushServiceShareData instance;

    public static PushServiceShareData getInstance() {
        // Double CheckLock实现单例
        if (instance == null) {
            synchronized (PushServiceShareData.class) {
                if (instance == null) {
                    instance = new PushServiceShareData();
                }
            }
        }
        return instance;
    }

    /**
     * The state starts as logged out until setIsLogout changes it.
     */
    public boolean is_logout = true;

    public void setIsLogout(boolean is_logout) {
        this.is_logout = is_logout;
    }

    public boolean getIsLogout() {

        return this.is_logout;
    }

    public String old_cust_id;

    public void setOldCustId(String old_cust_id) {
        this.old_cust_id = old_cust_id;
    }

    public String getOldCustId() {
        return this.old_cust_id;
    }

    public String cust_id;

    public void setCustId(String cust_id) {
        this.cust_id = cust_id;
    }

    public String getCustId() {
        return this.cust_id;
    }

    public String token;

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return this.token;
    }

}
