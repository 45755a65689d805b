package com.quavivia.android.http.exception;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/** Writes the stack trace of an uncaught exception to crash-<millis>.log, then hands it on. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private String mSavePath;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	public void setSavePath(String dir) {
		mSavePath = dir;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (mSavePath != null) {
			new File(mSavePath).mkdirs();
			try {
				PrintWriter w = new PrintWriter(new FileWriter(new File(mSavePath, "crash-" + System.currentTimeMillis() + ".log")));
				ex.printStackTrace(w);
				w.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
