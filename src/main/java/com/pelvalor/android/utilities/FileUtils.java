/*
 * Works with files in one folder per application on external storage: album, download and record
 * subfolders, each created by dir() whenever it is asked for. downloadFile streams an HTTP
 * response into the download folder and reports progress per chunk. compressPicAndSaveReturnBytes
 * encodes a bitmap once, writes it to a path and returns the same bytes. MIME_MapTable pairs file
 * extensions with MIME types.
 */
package com.pelvalor.android.utilities;

import android.graphics.Bitmap;
import android.os.Environment;

import com.pelvalor.android.callback.OnDownloadProgress;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Files of one app folder on external storage: album, downloads, recordings. */
public class FileUtils {
	/**
	 * Each row is an extension with its leading dot, in lower case, followed by its MIME type.
	 */
	public static final String[][] MIME_MapTable = {
			{ ".amr", "audio/amr" }, { ".mp3", "audio/x-mpeg" }, { ".wav", "audio/x-wav" },
			{ ".mp4", "video/mp4" }, { ".3gp", "video/3gpp" }, { ".avi", "video/x-msvideo" },
			{ ".jpg", "image/jpeg" }, { ".jpeg", "image/jpeg" }, { ".png", "image/png" }, { ".gif", "image/gif" },
			{ ".txt", "text/plain" }, { ".htm", "text/html" }, { ".html", "text/html" }, { ".xml", "text/xml" },
			{ ".pdf", "application/pdf" }, { ".doc", "application/msword" },
			{ ".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
			{ ".xls", "application/vnd.ms-excel" },
			{ ".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" },
			{ ".ppt", "application/vnd.ms-powerpoint" }, { ".zip", "application/zip" },
			{ ".rar", "application/x-rar-compressed" }, { ".apk", "application/vnd.android.package-archive" } };

	private final String appName;

	public FileUtils(String appName) {
		this.appName = appName;
	}

	private File dir(String sub) {
		// For example, appName "X" gives <external storage>/X/album. The result of mkdirs is
		// ignored, so a folder that cannot be made shows up only when a file is written.
		File dir = new File(Environment.getExternalStorageDirectory(), appName + File.separator + sub);
		dir.mkdirs();
		return dir;
	}

	public File getAlbumDir() {
		return dir("album");
	}

	public File createImageFile() throws IOException {
		// createTempFile puts generated characters between prefix and suffix, so names look like
		// IMG_<millis><generated>.jpg and do not collide.
		return File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", getAlbumDir());
	}

	/** The download folder, relative to the external storage root, starting with "/". */
	public String getFileDownloadPath() {
		dir("download");
		// For example, appName "X" gives "/X/download/"; callers must prepend the external storage
		// root themselves.
		return File.separator + appName + File.separator + "download" + File.separator;
	}

	public File getFile(String fileHash, String ext) {
		// ext is given without a dot: "abc" and "png" give abc.png in the download folder.
		return new File(dir("download"), fileHash + "." + ext);
	}

	public File getFileByTime(String ext) {
		// Named by the current millisecond, so two calls within the same millisecond return the
		// same file.
		return new File(dir("record"), System.currentTimeMillis() + "." + ext);
	}

	/**
	 * Downloads url into the download folder as fileName; returns its path, or "" on failure.
	 * progress (may be null) hears (total, downloaded), the order its only reader expects.
	 */
	public String downloadFile(String url, String ext, String fileName, OnDownloadProgress progress) {
		File dest = new File(dir("download"), fileName);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 ends the download with "" and writes nothing.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return "";
			}
			// getContentLength gives -1 when the server sends no length, so total can stay -1
			// while done grows.
			long total = conn.getContentLength();
			long done = 0;
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				// Called after each chunk of up to 8192 bytes, with done as the running sum.
				if (progress != null) progress.onProgress(total, done);
			}
			out.close();
			in.close();
			conn.disconnect();
			return dest.getAbsolutePath();
		} catch (IOException e) {
			// Removes any partial file so a failed download leaves nothing behind.
			dest.delete();
			return "";
		}
	}

	public byte[] compressPicAndSaveReturnBytes(Bitmap bmp, String path, Bitmap.CompressFormat format, int quality) {
		if (bmp == null) return null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The bytes are encoded once and used twice: written to path, then returned.
			bmp.compress(format, quality, bytes);
			FileOutputStream out = new FileOutputStream(path);
			out.write(bytes.toByteArray());
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	public void deleteCacheLog(String path) {
		if (path != null) new File(path).delete();
	}

	/** null when the file can't be read. */
	public byte[] getBytesFromFile(File file) {
		try {
			// Any IOException from the read is turned into null.
			return Utils.getBytesFromFile(file);
		} catch (IOException e) {
			return null;
		}
	}
}
