/*
 * Singleton that guards work across processes with an exclusive lock on one file. Call SetLockFile
 * first to create the file; Lock then opens it and blocks until the lock is granted; Release frees
 * the lock and closes the channel. The single instance keeps the channel and lock between these
 * calls, so Lock and Release must pair up on the same file.
 */
package com.pelvalor.android.lock;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class FLock {
	/**
	 * volatile so the double-checked creation below never publishes a partly built instance.
	 */
	private static volatile FLock instance;

	private FileChannel mChannel = null;
	private FileLock mLock;
	private FileOutputStream mFis;
	private File mFile;
	public String mLockFile;

	public static FLock getInstance() {
		if (instance == null) {
			synchronized (FLock.class) {
				if (instance == null) {
					instance = new FLock();
				}
			}
		}
		return instance;
	}

	public void SetLockFile(String file) {
		mLockFile = file;
		mFile = new File(mLockFile);
		// The file is deleted only at normal JVM exit, not when the lock is released.
		mFile.deleteOnExit();
		if (!mFile.exists()) {
			try {
				mFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void Lock() {
		try {
			// Needs SetLockFile first: with mFile null this constructor throws
			// NullPointerException. The stream truncates the lock file to empty.
			mFis = new FileOutputStream(mFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (mFis != null) {
			try {
				mChannel = mFis.getChannel();
				// Blocks until no other process holds an overlapping lock on this file.
				mLock = mChannel.lock();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void Release() {
		// The channel is closed whenever one is open, also after a lock that failed.
		if (mLock != null) {
			try {
				mLock.release();
				mLock = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (mChannel != null) {
			try {
				mChannel.close();
				mChannel = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
