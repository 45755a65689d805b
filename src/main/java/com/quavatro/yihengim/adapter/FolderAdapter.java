/*
 * Reuses LocalMusicAdapter's rows and differs from it only in turning on folder display.
 */
package com.quavatro.yihengim.adapter;

import android.content.Context;

import com.quavatro.yihengim.entities.SendFile;

import java.util.ArrayList;

/** The folder browser's rows: folders (is_file 0) and files, in the list's order. */
public class FolderAdapter extends LocalMusicAdapter {

	public FolderAdapter(ArrayList<SendFile> list, Context context) {
		super(context, list);
		// getView reads the flag at bind time, so rows with is_file 0 show the folder label and an
		// empty size.
		showFolders = true;
	}
}
