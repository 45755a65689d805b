/*
 * Lists the files in the app's download folder on external storage and lets the user pick one to
 * send back to the caller. Each entry gets its path, name, formatted size and last-modified time.
 * Tapping a row remembers that file and highlights it. The title-bar send button then returns it
 * as the "send_file" extra. Only the folder's top level is read.
 */
package com.quavatro.yihengim.activity.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalor.android.utilities.FileUtils;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.adapter.DownloadedFileAdapter;
import com.quavatro.yihengim.entities.SendFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DownloadedFileListActivity extends BaseActivity {
	
	private ListView mListview;
	private LinearLayout no_download_file_layout;
	private TextView send_file_btn;
	private DownloadedFileAdapter adapter;
	/**
	 * One calendar is reused for every file's timestamp while the list is built in onCreate.
	 */
	private Calendar mCalendar = Calendar.getInstance();  
	private SimpleDateFormat formatter = null;
	private SendFile mSendFile;
	private FileUtils fileUtils = new FileUtils("HongGuanJia");
	

	@Override
	protected void initView() {

	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_file_list);
		QYXApplication.getInstance_2().addActivity(DownloadedFileListActivity.this);
		
		backListener();
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		
		no_download_file_layout = (LinearLayout) findViewById(R.id.no_download_file_layout);
		mListview = (ListView) findViewById(R.id.download_file_list);
		TextView title_tv = (TextView) findViewById(R.id.title_textview);
		title_tv.setText(getResources().getString(R.string.choose_download_file));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		send_file_btn = (TextView) findViewById(R.id.title_right_tv);
		send_file_btn.setText(getResources().getString(R.string.send_file));
		//发送文件
		send_file_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing happens until a row has been tapped.
				if(mSendFile != null) {
					Intent data = new Intent();
					data.putExtra("send_file", mSendFile);
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			}
		});
		
		mListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's item at the tapped position is the SendFile built in onCreate for
				// that file.
				mSendFile = (SendFile) mListview.getItemAtPosition(position);
				adapter.setSelectFile(position);
			}
		});
		
		// The download path from FileUtils is appended directly to the external storage root path.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + fileUtils.getFileDownloadPath();
		ArrayList<SendFile> list = new ArrayList<SendFile>();
		try {
			File download_file = new File(path); 
			File[] files = download_file.listFiles();
			//不存在文件
			if(files == null || files.length < 1) {
				no_download_file_layout.setVisibility(View.VISIBLE);
				send_file_btn.setVisibility(View.GONE);
				return;
			}
			int lenght =files.length;
			for(int i=0; i<lenght; i++) {
				SendFile mFile = new SendFile();
				mFile.filePath = files[i].getAbsolutePath();
				mFile.fileName = files[i].getName();
				mFile.fileSize = mFile.getFileSize(files[i].length()+"");
				//上次修改时间
				mCalendar.setTimeInMillis(files[i].lastModified());
				mFile.fileAddDate = formatter.format(mCalendar.getTime());
				list.add(mFile);
			}
		} catch (Exception e) {
			
		}
		// If reading fails midway, the files gathered so far are still shown.
		adapter = new DownloadedFileAdapter(list, DownloadedFileListActivity.this);
		mListview.setAdapter(adapter);
		
	}
	
	@Override
	protected void onDestroy() {
		QYXApplication.getInstance_2().removeActivity(DownloadedFileListActivity.this);
		super.onDestroy();
	}
	
	
}
