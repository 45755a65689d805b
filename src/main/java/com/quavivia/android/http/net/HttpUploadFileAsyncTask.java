package com.quavivia.android.http.net;

import android.os.AsyncTask;

import com.quavivia.android.http.listener.OnUploadFileListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one file as multipart/form-data and reports the response body (HTTP 200) or a reason
 * on the UI thread, tagged with the caller's key.
 */
public class HttpUploadFileAsyncTask extends AsyncTask<Void, Void, Boolean> {
	private final String mKey;
	private final String mFilePath;
	private final String mUrl;
	private final String mFileFieldName;
	private OnUploadFileListener mListener;
	private String mResult = "";

	public HttpUploadFileAsyncTask(String key, String filePath, String url, String fileFieldName) {
		mKey = key;
		mFilePath = filePath;
		mUrl = url;
		mFileFieldName = fileFieldName;
	}

	public void SetOnUploadFileListener(OnUploadFileListener listener) {
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String boundary = "----QuaviVia" + System.currentTimeMillis();
		try {
			File file = new File(mFilePath);
			HttpURLConnection conn = (HttpURLConnection) new URL(HttpText.encodeUrl(mUrl)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + mFileFieldName
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				mResult = "upload failed (HTTP " + code + ")";
				return false;
			}
			mResult = new String(HttpText.readAll(conn.getInputStream()), "UTF-8");
			conn.disconnect();
			return true;
		} catch (IOException e) {
			mResult = "upload failed (" + e.getMessage() + ")";
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (mListener == null) {
			return;
		}
		if (ok) {
			mListener.OnSuccess(mKey, mResult);
		} else {
			mListener.OnFail(mKey, mResult);
		}
	}
}
