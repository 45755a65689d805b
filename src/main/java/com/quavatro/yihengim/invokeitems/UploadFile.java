/*
 * Uploads a byte array as a single multipart form part named uploadedFile, posting it on an
 * AsyncTask as soon as the constructor runs. The background step returns the response body on HTTP
 * 200 and an empty string otherwise. onPostExecute then calls the listener's fail callback when
 * that string is empty and its success callback when it is not.
 */
package com.quavatro.yihengim.invokeitems;

import android.common.StreamUtility;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.quavatro.yihengim.callback.OnUploadFile2Listener;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**上传文件 *** */
public class UploadFile {

	private OnUploadFile2Listener _onUploadFileListener;
	private String requestUrl;

	/**
	 * There is no separate start call: constructing the object starts the upload, so the listener
	 * and URL must be ready when the constructor is called.
	 */
	public UploadFile(byte[] fileData, OnUploadFile2Listener onUploadFileListener, String urlString) {
		_onUploadFileListener = onUploadFileListener;
		requestUrl = urlString;
		new FileUploadTask(fileData).execute();
	}

	private class FileUploadTask extends AsyncTask<Object, Integer, String> {
		byte[] toUploadData;

		public FileUploadTask(byte[] fileData) {
			toUploadData = fileData;
		}

		@Override
		protected String doInBackground(Object... params) {
			String response = "";
			String end = "\r\n";
			
			DataOutputStream ds;
			HttpURLConnection con = null;
			try {
				String requestContentType = "multipart/form-data; boundary=--------------------------7d03135102b8";
				URL url = new URL(requestUrl);			
				con = (HttpURLConnection) url.openConnection();
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setRequestMethod("POST");				
				con.setRequestProperty("Content-Type", requestContentType);

				ds = new DataOutputStream(con.getOutputStream());
				// Each delimiter line must match the boundary declared in the Content-Type header
				// plus two leading dashes. The closing line also adds two trailing dashes; without
				// this match the server cannot split the parts.
				ds.writeBytes("----------------------------7d03135102b8" + end);
				// The file name is the current time in milliseconds with a .jpg suffix, whatever
				// the bytes actually contain.
				ds.writeBytes("Content-Disposition: form-data; name=\"uploadedFile\"; filename=" + System.currentTimeMillis()
						+ ".jpg" + end);
				ds.writeBytes("Content-Type: application/octet-stream" + end);
				ds.writeBytes(end);

				ds.write(toUploadData);

				ds.writeBytes(end);
				ds.writeBytes("----------------------------7d03135102b8--" + end);
				ds.flush();

				int statusCode = con.getResponseCode();
		        if (statusCode == HttpURLConnection.HTTP_OK) {
		            response = StreamUtility.readStream(con.getInputStream());
		        } else {
		        	StringBuilder sb = new StringBuilder();
					sb.append("Upload image failed. ");
					sb.append("The http response status code is ");
					sb.append(statusCode);
					sb.append(". The request url is ");
					sb.append(url);
		        }
			} catch (Exception e) {
			} finally {
				if (con != null) {
					con.disconnect();
				}
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			if (TextUtils.isEmpty(result)) {
				_onUploadFileListener.OnUploadFileFail(result);
			} else {
				_onUploadFileListener.OnUploadFileSuccess(result);
			}
		}
	}
}
