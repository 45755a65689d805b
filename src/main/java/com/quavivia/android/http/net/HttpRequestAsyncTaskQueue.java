package com.quavivia.android.http.net;

import android.os.Handler;
import android.os.Looper;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.listener.OnUploadFileListener;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Holds the executors of text requests, uploads and stream downloads. Tasks may be added from any
 * thread; they are started from the main looper.
 */
public class HttpRequestAsyncTaskQueue {
	private static HttpRequestAsyncTaskQueue instance;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Executor mTextExecutor;
	private Executor mUploadExecutor;
	private Executor mStreamExecutor;

	public static synchronized HttpRequestAsyncTaskQueue getInstance() {
		if (instance == null) {
			instance = new HttpRequestAsyncTaskQueue();
		}
		return instance;
	}

	public void AddTask(final HttpTextAsyncTask task, OnHttpRequestTextListener listener) {
		task.SetOnHttpRequestTextListener(listener);
		if (GetHttpTextTaskExecutor() == null) {
			SetHttpTextTaskExecutor(null);
		}
		mHandler.post(new Runnable() {
			public void run() {
				task.executeOnExecutor(mTextExecutor);
			}
		});
	}

	public void AddTask(final HttpUploadFileAsyncTask task, OnUploadFileListener listener) {
		task.SetOnUploadFileListener(listener);
		if (GetHttpUploadTaskExecutor() == null) {
			SetHttpUploadTaskExecutor(null);
		}
		mHandler.post(new Runnable() {
			public void run() {
				task.executeOnExecutor(mUploadExecutor);
			}
		});
	}

	public synchronized Executor GetHttpTextTaskExecutor() {
		return mTextExecutor;
	}

	/** null installs the default pool. */
	public synchronized void SetHttpTextTaskExecutor(Executor executor) {
		mTextExecutor = executor != null ? executor : Executors.newFixedThreadPool(5);
	}

	public synchronized Executor GetHttpUploadTaskExecutor() {
		return mUploadExecutor;
	}

	public synchronized void SetHttpUploadTaskExecutor(Executor executor) {
		mUploadExecutor = executor != null ? executor : Executors.newFixedThreadPool(2);
	}

	public synchronized Executor GetHttpStreamTaskExecutor() {
		return mStreamExecutor;
	}

	public synchronized void SetTaskStreamExecutor(Executor executor) {
		mStreamExecutor = executor != null ? executor : Executors.newFixedThreadPool(3);
	}
}
