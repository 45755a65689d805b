/*
 * Binds SendFile entries to one row layout and keeps the single selection inside the entries
 * through is_selected, so the tick stays with a list even when a new adapter is built on it.
 * Subclasses reuse it for downloaded files and, with showFolders set, for folders.
 */
package com.quavatro.yihengim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.yihengim.R;
import com.quavatro.yihengim.entities.FileType;
import com.quavatro.yihengim.entities.SendFile;

import java.util.ArrayList;

/**
 * Files to send, one row each: type, name, size, date and a tick on the selected one. The
 * downloaded-file and folder lists show the same rows.
 */
public class LocalMusicAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Kept by reference, so setSelectedItem writes into the caller's entries.
	 */
	private ArrayList<SendFile> list;
	/** Rows with is_file 0 are folders (the folder list only). */
	protected boolean showFolders = false;

	public LocalMusicAdapter(Context context, ArrayList<SendFile> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/** Ticks the row at position and unticks the others. */
	public void setSelectedItem(int position) {
		// Every entry is rewritten, with position set to 1 and all others to 0; a position outside
		// the list leaves every entry at 0.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).is_selected = i == position ? 1 : 0;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public SendFile getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_send_file, parent, false);
		}
		SendFile file = list.get(position);
		// A row is a folder only when showFolders is on and is_file is 0: it then gets the folder
		// label and an empty size, while other adapters show such an entry as a file. The tick
		// uses INVISIBLE, not GONE, so it keeps its space in the row.
		boolean folder = showFolders && file.is_file == 0;
		((TextView) convertView.findViewById(R.id.file_type_name)).setText(folder ? convertView.getResources().getString(R.string.folder) : FileType.getFileTypeName(file.fileName));
		((TextView) convertView.findViewById(R.id.file_name)).setText(file.fileName);
		((TextView) convertView.findViewById(R.id.file_size)).setText(folder ? "" : file.fileSize);
		((TextView) convertView.findViewById(R.id.file_date)).setText(file.fileAddDate);
		((ImageView) convertView.findViewById(R.id.file_selected)).setVisibility(file.is_selected == 1 ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
