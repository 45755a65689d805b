package com.quavatro.yihengim.invokeitems.talk;

import android.common.StreamUtility;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelvalor.android.utilities.DateUtils;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.SendFileResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadMessageAttachment {

	Context _context;
	OnAttachedListener _onAttachedListener;

	public UploadMessageAttachment(byte[] fileData, String fileName,
			Context context, OnAttachedListener onAttachedListener,
			String chat_id) {
		_context = context;
		_onAttachedListener = onAttachedListener;
		String url = APIConfiguration.getBaseUrl() + "Chat/Chat/sendFile?chatid="
				+ chat_id + "&" + APIConfiguration.getCustIdAndToken();
		new FileUploadTask(url, fileName, fileData).execute();
	}

	private class FileUploadTask extends AsyncTask<Object, Integer, Void> {
		String _url;
		String _fileName;
		byte[] _fileData;
		boolean isFailed = true;
		SendFileResult sendResult = new SendFileResult();

		public FileUploadTask(String url, String fileName, byte[] fileData) {
			_url = url;
			_fileName = fileName;
			_fileData = fileData;
		}

		@Override
		protected Void doInBackground(Object... data) {
			HttpURLConnection conn = null;
			try {
				String boundaryString = "--------------------------"
						+ UUID.randomUUID().toString();
				URL uri = new URL(_url);
				conn = (HttpURLConnection) uri
						.openConnection();
				conn.setChunkedStreamingMode(10240);
				conn.setConnectTimeout(60000);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundaryString);

				OutputStream dos = conn.getOutputStream();
				dos.write(("\r\n--" + boundaryString + "\r\n").getBytes());
				dos.write(("Content-Disposition: form-data; name=\"uploadedFile\"; filename=\""
						+ DateUtils.getCurrentMills() + "." + _fileName + "\"")
						.getBytes());
				dos.write("\r\n".getBytes());
				dos.write("Content-Type: application/octet-stream".getBytes());
				dos.write("\r\n".getBytes());
				dos.write("\r\n".getBytes());

				// Without file data the request is never completed
				if (_fileData != null) {
					InputStream is = new ByteArrayInputStream(_fileData);
					long total;
					int count;
					total = 0;
					byte[] buffer = new byte[1024];

					while ((count = is.read(buffer)) != -1) {
						total += count;
						publishProgress((int) (total * 100L / _fileData.length));
						dos.write(buffer, 0, count);
					}
					is.close();

					dos.write("\r\n".getBytes());
					dos.write(("--" + boundaryString + "--\r\n").getBytes());
					dos.flush();

					int statusCode = conn.getResponseCode();

					if (statusCode == HttpURLConnection.HTTP_OK) {
						isFailed = false;
						String result = StreamUtility.readStream(conn
								.getInputStream());
						// get result
						JSONObject json = new JSONObject(result);
						sendResult.setStatus(json.optInt("status"));
						sendResult.setMsg(json.optString("msg"));

						JSONObject dataJson = json.optJSONObject("data");
						if (dataJson != null && dataJson.has("filesize")) {
							sendResult.setFileSize(dataJson.optString("filesize"));
						}

						if (dataJson != null && dataJson.has("filename")) {
							sendResult.setFileName(dataJson.optString("filename"));
						}

						if (dataJson != null && dataJson.has("fileid")) {
							sendResult.setFileId(dataJson.optString("fileid"));
						}

						if (dataJson != null && dataJson.has("filehash")) {
							sendResult.setFileHash(dataJson.optString("filehash"));
						}

					} else {
						isFailed = true;
						StringBuilder sb = new StringBuilder();
						sb.append("Upload image failed. ");
						sb.append("The http response status code is ");
						sb.append(statusCode);
						sb.append(". The request url is ");
						sb.append(_url);
					}
				}

			} catch (JSONException e) {
				isFailed = true;
			} catch (IOException e) {
				isFailed = true;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int pb = values[0];
			Log.e("精度", pb + "");
		}

		@Override
		protected void onPostExecute(Void result) {
			_onAttachedListener.onAttached(sendResult, isFailed);
		}
	}
}
