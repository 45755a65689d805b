/*
 * Reuses LocalMusicAdapter's file rows as they are, showing every entry as a file, and exposes
 * single selection under its own method name.
 */
package com.quavatro.yihengim.adapter;

import android.content.Context;

import com.quavatro.yihengim.entities.SendFile;

import java.util.ArrayList;

/** The files of the download folder. */
public class DownloadedFileAdapter extends LocalMusicAdapter {

	public DownloadedFileAdapter(ArrayList<SendFile> list, Context context) {
		super(context, list);
	}

	/**
	 * Delegates to setSelectedItem, so exactly one row is ticked, or none when position is outside
	 * the list.
	 */
	public void setSelectFile(int position) {
		setSelectedItem(position);
	}
}
