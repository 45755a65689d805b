/*
 * Parcelable record of a file offered for sending, with name, path, date, formatted size and two
 * int flags. writeToParcel and createFromParcel must read and write fields in the same order and
 * with the same types, so a new field has to be added at the same position in both.
 */
package com.quavatro.yihengim.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.DecimalFormat;

public class SendFile implements Parcelable {
	public String fileName = "";
	public int is_selected = 0;
	public int is_file = 0;
	public String fileSize = "";
	public String filePath = "";
	public String fileAddDate = "";

	// Formats the size and also stores the result in the fileSize field
	public String getFileSize(String size) {
		// Stays empty when size is empty or not a number, and fileSize is then left unchanged.
		String result = "";
		DecimalFormat df = new DecimalFormat("#.##");
		if (TextUtils.isEmpty(size))
			return result;
		try {
			double sizes = Double.valueOf(size);
			// The thresholds are strict, so exactly 1024 stays in bytes. For example, "2048" gives
			// "2 Kb" and "1572864" gives "1.5 M", with at most two decimals.
			if (sizes > 1024 * 1024) {
				fileSize = df.format(sizes / (1024 * 1024)) + " M";
			} else if (sizes > 1024) {
				fileSize = df.format(sizes / 1024) + " Kb";
			} else {
				fileSize = df.format(sizes) + " Byte";
			}
			result = fileSize;
		} catch (Exception ex) {

		}

		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileName);
		dest.writeInt(is_selected);
		dest.writeInt(is_file);
		dest.writeString(fileSize);
		dest.writeString(filePath);
		dest.writeString(fileAddDate);
	}

	public static final Parcelable.Creator<SendFile> CREATOR = new Creator<SendFile>() {

		@Override
		public SendFile createFromParcel(Parcel source) {
			SendFile model = new SendFile();
			model.fileName = source.readString();
			model.is_selected = source.readInt();
			model.is_file = source.readInt();
			model.fileSize = source.readString();
			model.filePath = source.readString();
			model.fileAddDate = source.readString();
			return model;
		}

		@Override
		public SendFile[] newArray(int size) {
			return null;
		}

	};
}
