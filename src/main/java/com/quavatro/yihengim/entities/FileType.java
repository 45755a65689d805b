/*
 * Maps the extension of a file name to one of the integer category codes declared here, ignoring
 * case. It can also return the raw lowercased extension. The codes do not follow declaration
 * order: video is 11 and apk is 12.
 */
package com.quavatro.yihengim.entities;

import android.text.TextUtils;

public class FileType {
	public final static int FILE_DOC = 0; // doc,docx
	public final static int FILE_TXT = 1; // txt
	public final static int FILE_HTML = 2; // html

	public final static int FILE_MP3 = 3; // mp3,amr,m4a
	public final static int FILE_ZIP = 4; // zip,rar
	public final static int FILE_PPT = 5; // ppt,pptx
	public final static int FILE_APK = 12; // apk

	public final static int FILE_IMAGE = 6; // jpg,jpeg,png,ico,bmp,gif,wbmp,jpe
	public final static int FILE_PDF = 7; // pdf
	public final static int FILE_XLS = 8; // xls,xlsx
	public final static int FILE_UNKNOW = 9; // 其它文件
	public final static int FILE_NO_FILE = 10; // 无文件
	public final static int FILE_VIDEO=11;

	public static int getFileType(String file_name) {
		int file_type = FILE_UNKNOW;
		try {
			// Example: "Report.DOCX" splits into "Report" and "DOCX", and the last part lowercases
			// to "docx", giving FILE_DOC. A name without a dot is treated as its own extension, so
			// "readme" gives FILE_UNKNOW. Any exception, such as from a null name, also gives
			// FILE_UNKNOW.
			String[] parts = file_name.split("\\.");
			String temp_end = parts[parts.length - 1];
			String end = temp_end.toLowerCase();
			// Reached only for an empty name, because splitting "" yields one empty element. split
			// drops trailing empty strings, so a trailing dot never gets here.
			if (TextUtils.isEmpty(end)) {
				file_type = FILE_NO_FILE;
				return file_type;
			}

			if (end.equals("doc") || end.equals("docx")) {
				file_type = FILE_DOC;
			} else if (end.equals("ppt") || end.equals("pptx")) {
				file_type = FILE_PPT;
			} else if (end.equals("txt")) {
				file_type = FILE_TXT;
			} else if (end.equals("html")) {
				file_type = FILE_HTML;
			} else if (end.equals("jpg") || end.equals("gif")
					|| end.equals("png") || end.equals("jpeg")
					|| end.equals("bmp") || end.equals("wbmp")
					|| end.equals("ico") || end.equals("jpe")) {
				file_type = FILE_IMAGE;
			} else if (end.equals("pdf")) {
				file_type = FILE_PDF;
			} else if (end.equals("zip") || end.equals("rar")) {
				file_type = FILE_ZIP;
			} else if (end.equals("xls") || end.equals("xlsx")) {
				file_type = FILE_XLS;
			} else if (end.equals("mp3") || end.equals("amr")
					|| end.equals("m4a")) {
				file_type = FILE_MP3;
			}
			else if (end.equals("mp4") || end.equals("mov")
					|| end.equals("mv")) {
				file_type = FILE_VIDEO;
			}
			else if (end.equals("apk")) {
				file_type = FILE_APK;
			}
		} catch (Exception e) {

		}
		return file_type;
	}
	
	public static String getFileTypeName(String file_name) {
		// Returns the lowercased last part after a dot, e.g. "a.PNG" gives "png". Nothing is
		// caught here, so a null name throws.
		String[] parts = file_name.split("\\.");
		String temp_end = parts[parts.length - 1];
		String end = temp_end.toLowerCase();
		
		return end;
	}
}
