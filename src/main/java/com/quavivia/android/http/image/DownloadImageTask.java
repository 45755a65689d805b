package com.quavivia.android.http.image;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.quavivia.android.http.net.HttpText;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads one image to <external storage>/share.jpg; silent on failure. */
public class DownloadImageTask extends AsyncTask<String, Void, Void> {

	public DownloadImageTask(Context context) {
	}

	@Override
	protected Void doInBackground(String... urls) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(HttpText.encodeUrl(urls[0])).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/share.jpg");
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
				out.close();
				in.close();
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
