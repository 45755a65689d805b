/*
 * Holds application directory paths (root, text cache, file cache, crash and camera cache) in one
 * process-wide instance that is created lazily. Each path is a plain setter and getter pair with
 * no checks. A getter therefore returns null until its setter has run, and a later call to a
 * setter overwrites the earlier value for every caller.
 */
package com.pelvalor.android.config;

public class AppConfig {

    private static volatile AppConfig instance;

    private String mRootPath;

    private String mTextCachePath;

    private String mFileCachePath;

    private String mCrashPath;

    private String mCamera;

    /**
     * Uses double-checked locking. The outer null test skips the lock once the instance exists,
     * and the inner test stops two racing threads from each creating an instance. The volatile
     * field makes the finished object visible to other threads.
     */
    public static AppConfig getInstance() {

        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }

        return instance;
    }

    public void SetRootPath(String rootPath) {
        this.mRootPath = rootPath;
    }

    public String GetRootPath() {
        return mRootPath;
    }

    public void SetCrashPath(String crashPath) {
        this.mCrashPath = crashPath;
    }

    public String GetCrashPath() {
        return mCrashPath;
    }

    public void SetTextCachePath(String textCachePath) {
        this.mTextCachePath = textCachePath;
    }

    public String GetTextCachePath() {
        return mTextCachePath;
    }

    public void SetFileCachePath(String fileCachePath) {
        this.mFileCachePath = fileCachePath;
    }

    public String GetFileCachePath() {
        return mFileCachePath;
    }

    public void SetCameraCachePath(String cameraCachePath) {
        this.mCamera = cameraCachePath;
    }

    public String GetCameraCachePath() {
        return mCamera;
    }
}
