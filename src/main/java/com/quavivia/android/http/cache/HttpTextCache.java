package com.quavivia.android.http.cache;

import com.pelvalor.android.utilities.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps response bodies as files named by the MD5 of their URL. Without a cache path nothing is
 * kept.
 */
public class HttpTextCache {
	private static HttpTextCache instance;
	private String mCachePath;

	public static synchronized HttpTextCache getInstance() {
		if (instance == null) {
			instance = new HttpTextCache();
		}
		return instance;
	}

	public void SetCachePath(String dir) {
		mCachePath = dir;
		if (dir != null) {
			new File(dir).mkdirs();
		}
	}

	public synchronized String Get(String key) {
		if (mCachePath == null) return null;
		File f = new File(mCachePath, Utils.md5(key));
		if (!f.exists()) return null;
		try {
			FileInputStream in = new FileInputStream(f);
			byte[] data = new byte[(int) f.length()];
			int off = 0, n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) off += n;
			in.close();
			return new String(data, 0, off, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	public synchronized void Put(String key, String text) {
		if (mCachePath == null) return;
		try {
			FileOutputStream out = new FileOutputStream(new File(mCachePath, Utils.md5(key)));
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
