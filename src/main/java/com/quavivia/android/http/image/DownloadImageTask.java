package com.quavivia.android.http.image;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.quavivia.android.http.net.HttpText;

import java.io.File;

/** Downloads one image to <external storage>/share.jpg; silent on failure. */
public class DownloadImageTask extends AsyncTask<String, Void, Void> {

	public DownloadImageTask(Context context) {
	}

	@Override
	protected Void doInBackground(String... urls) {
		try {
			HttpText.download(urls[0], new File(Environment.getExternalStorageDirectory(), "share.jpg"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
