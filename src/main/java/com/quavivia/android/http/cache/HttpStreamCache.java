package com.quavivia.android.http.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.pelvalor.android.utilities.Utils;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpText;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * Files downloaded from URLs (named by the MD5 of the URL) and the bitmaps decoded from them,
 * shared by the image views.
 */
public class HttpStreamCache {
	private static final int MAX_SIDE = 1024;
	private static HttpStreamCache instance;
	private String mCachePath;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> mBitmaps = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32 * 1024 * 1024)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public interface OnBitmapLoadListener {
		void OnBitmapLoaded(String url, Bitmap bitmap);
	}

	public static synchronized HttpStreamCache getInstance() {
		if (instance == null) {
			instance = new HttpStreamCache();
		}
		return instance;
	}

	public void SetCachePath(String dir) {
		mCachePath = dir;
		new File(dir).mkdirs();
	}

	/** The local file that holds (or will hold) the download of this URL. */
	public String GetFilePath(String url) {
		if (mCachePath == null) {
			SetCachePath(System.getProperty("java.io.tmpdir") + File.separator + "httpstream" + File.separator);
		}
		return new File(mCachePath, Utils.md5(url)).getPath();
	}

	/** Drops the memory copy and the file, so the next load downloads again. */
	public void ClearCacheBitmap(String url) {
		if (url == null) return;
		mBitmaps.remove(url);
		new File(GetFilePath(url)).delete();
	}

	/** Memory copy, else the file on disk, decoded; no network. null if neither exists. */
	public Bitmap GetBitmap(String url) {
		if (url == null) return null;
		Bitmap bmp = mBitmaps.get(url);
		if (bmp == null || bmp.isRecycled()) {
			bmp = decode(localPath(url));
			if (bmp != null) mBitmaps.put(url, bmp);
		}
		return bmp;
	}

	/**
	 * Loads on the stream executor: http(s) URLs are downloaded when not cached or when forced;
	 * file:// and bare paths are read directly. The listener hears on the UI thread, with null
	 * on failure.
	 */
	public void LoadBitmap(final String url, final boolean force, final OnBitmapLoadListener l) {
		HttpRequestAsyncTaskQueue queue = HttpRequestAsyncTaskQueue.getInstance();
		Executor executor = queue.GetHttpStreamTaskExecutor();
		if (executor == null) {
			queue.SetTaskStreamExecutor(null);
			executor = queue.GetHttpStreamTaskExecutor();
		}
		executor.execute(new Runnable() {
			public void run() {
				Bitmap bmp = null;
				if (url != null) {
					if (force) mBitmaps.remove(url);
					if (isRemote(url) && (force || !new File(GetFilePath(url)).exists())) {
						download(url);
					}
					bmp = GetBitmap(url);
				}
				final Bitmap result = bmp;
				mHandler.post(new Runnable() {
					public void run() {
						if (l != null) l.OnBitmapLoaded(url, result);
					}
				});
			}
		});
	}

	private static boolean isRemote(String url) {
		return url.startsWith("http://") || url.startsWith("https://");
	}

	private String localPath(String url) {
		if (isRemote(url)) return GetFilePath(url);
		return url.startsWith("file://") ? url.substring(7) : url;
	}

	private boolean download(String url) {
		File dest = new File(GetFilePath(url));
		File tmp = new File(dest.getPath() + ".tmp");
		try {
			return HttpText.download(url, tmp) && tmp.renameTo(dest);
		} catch (IOException e) {
			tmp.delete();
			return false;
		}
	}

	private static Bitmap decode(String path) {
		if (path == null || !new File(path).exists()) return null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		o.inSampleSize = 1;
		while (o.outWidth / o.inSampleSize > MAX_SIDE || o.outHeight / o.inSampleSize > MAX_SIDE) {
			o.inSampleSize *= 2;
		}
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, o);
	}
}
