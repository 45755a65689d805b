/*
 * Browses external storage as a folder tree so the user can pick one file to send. currentParent
 * and currentFiles hold the folder on screen and its visible entries. Clicking a folder descends
 * into it, the back key climbs through goBack until the storage root, and each change rebuilds the
 * adapter through inflateListView. Names that start with a dot are hidden at every level. The
 * title-bar button returns the chosen file as the "send_file" extra.
 */
package com.quavatro.yihengim.activity.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.adapter.FolderAdapter;
import com.quavatro.yihengim.entities.SendFile;

import java.io.File;
import java.util.ArrayList;

public class FolderListActivity extends BaseActivity{
	
	private ListView lvFiles;
	/**
	 * The folder now on screen. It stays null if the root could not be read, which makes back
	 * close the activity at once.
	 */
	File currentParent;
	/**
	 * Kept in the same order as the adapter rows, because clicks index into it by row position.
	 */
	ArrayList<File> currentFiles  = new ArrayList<File>();
	private TextView title_tv;
	private SendFile mSendFile;
	private FolderAdapter adapter = null;
	/**
	 * Root of browsing and the stop point for going back. It stays empty when external storage is
	 * not mounted.
	 */
	private String storage_directory_path = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folder_list);
		QYXApplication.getInstance_2().addActivity(FolderListActivity.this);
		lvFiles = (ListView)findViewById(R.id.files);
		
		title_tv = (TextView) findViewById(R.id.title_textview);
		title_tv.setText(getResources().getString(R.string.send_file));
		
		((TextView)findViewById(R.id.title_right_tv)).setText(getResources().getString(R.string.send_file));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.title_textview)).setText(getResources().getString(R.string.choose_file));
		
		backListener();
		
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mSendFile != null) {
					Intent intent = new Intent();
					intent.putExtra("send_file", mSendFile);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
		
		//文件存储根目录
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			storage_directory_path = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		
		try {
			File root = new File(storage_directory_path);
			if(root.exists()) {
				File[] tem = root.listFiles();
				int len =tem.length;
				for(int i=0; i<len; i++) {
					//不展示点文件
					if(!tem[i].getName().startsWith(".")) {
						currentFiles.add(tem[i]);
					}
				}
				currentParent = root;
				inflateListView(currentFiles);
			}
		} catch (Exception e) {
			
		}
		
		
		lvFiles.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView , View view, int position, long id) {
				// The row position can index currentFiles only because inflateListView reorders
				// that list to match the rows.
				if(currentFiles.get(position).isFile()) {
					mSendFile = (SendFile) lvFiles.getItemAtPosition(position);
					adapter.setSelectedItem(position);
				} else {
					File[] tem = currentFiles.get(position).listFiles();
					// An empty or unreadable folder is not entered, and the view stays where it
					// was.
					if(tem == null || tem.length == 0) {
						QYXApplication.showToast(getResources().getString(R.string.the_path_no_file));
					} else {
						currentParent = currentFiles.get(position);
						currentFiles.clear();
						int len =tem.length;
						for(int i=0; i<len; i++) {
							if(!tem[i].getName().startsWith(".")) {
								currentFiles.add(tem[i]);
							}
						}
						inflateListView(currentFiles);
					}
				}
			}
		});
	}
	
	private void goBack() {
		try {
			//根目录未能加载时直接退出
			if(currentParent == null) {
				finish();
				return;
			}
			// The absolute path is compared with the root's absolute path. Once they are equal,
			// back closes the activity.
			if(!currentParent.getAbsolutePath().equals(storage_directory_path)) {
				currentParent = currentParent.getParentFile();
				
				File[] tem = currentParent.listFiles();
				currentFiles.clear();
				// A folder that cannot be listed is shown empty.
				int len = tem == null ? 0 : tem.length;
				for(int i=0; i<len; i++) {
					if(!tem[i].getName().startsWith(".")) {
						currentFiles.add(tem[i]);
					}
				}
				inflateListView(currentFiles);
			} else {
				finish();
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Builds one SendFile per entry, flagging folders with 0 and files with 1, and puts folders
	 * first. Each folder is moved to the front of both the row list and files, so the two stay
	 * aligned. For example, [a.txt, D1, b.txt, D2] becomes rows and files [D2, D1, a.txt, b.txt],
	 * with folders in reverse order of listing.
	 */
	private void inflateListView(ArrayList<File> files) {
		ArrayList<SendFile> list = new ArrayList<SendFile>();
		for (int i = 0; i < files.size(); i++) {
			SendFile sendFile = new SendFile();
			sendFile.fileName = files.get(i).getName();
			sendFile.filePath = files.get(i).getAbsolutePath();
			sendFile.fileSize = sendFile.getFileSize(files.get(i).length()+"");
			//文件夹
			if (files.get(i).isDirectory()) {
				sendFile.is_file = 0;
				list.add(0, sendFile);
				File file = files.get(i);
				// Moving index i to the front shifts earlier entries right by one, so the next
				// unvisited entry is still at i+1 and the loop skips none.
				files.remove(i);
				files.add(0, file);
			} else {
				sendFile.is_file = 1;
				list.add(sendFile);
			}
		}
		// A new adapter per folder drops the previous highlight, but mSendFile still holds the
		// last chosen file.
		adapter = new FolderAdapter(list, FolderListActivity.this);
		lvFiles.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		goBack();
	};
	
	
	@Override
	protected void onDestroy() {
		QYXApplication.getInstance_2().removeActivity(FolderListActivity.this);
		super.onDestroy();
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void initListener() {
		
	}
}
