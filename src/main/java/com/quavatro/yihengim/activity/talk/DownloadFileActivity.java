/*
 * Shows one received file message's name, size and type, and lets the user either download it or
 * open it. The message arrives as the "mQyxMsg" parcelable. Its id and hash give the server
 * download path, and its hash plus extension locate a cached local copy. The button's label
 * doubles as state: a click compares the label with the download and open strings to pick the
 * action. Downloading runs on a worker thread that reports through the handler, then stores the
 * local path in the database and broadcasts the updated message.
 */
package com.quavatro.yihengim.activity.talk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvalor.android.callback.OnDownloadProgress;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.utilities.FileUtils;
import com.pelvalor.android.utilities.Utils;
import com.quavatro.yihengim.BroadcastAction;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.DownloadFileEntity;
import com.quavatro.yihengim.entities.FileType;
import com.quavatro.yihengim.entities.SendFile;

import java.io.File;

public class DownloadFileActivity extends BaseActivity {
	
	private TextView file_size;
	private TextView file_name;
	private TextView received_file_type_name;
	private Button download_btn;
	private ProgressBar download_progressBar;
	private FileUtils fileUtils = new FileUtils("HongGuanJia");
	private TalkMsgManager talkMsgManager = new TalkMsgManager();
	private QyxMsg message = null;
	private SendFile mSendFile = null;
	/**
	 * Text after the first dot of the file name, used as the extension for the cached copy and the
	 * download. It stays empty until a message is read.
	 */
	private String end = "";
	private String fileDownloadPath = "";
	
	/**
	 * Receives worker-thread reports on the main thread. Message 0 means the download finished and
	 * the button turns into "open". Message 1 carries progress. Message 2 means the download
	 * failed and re-enables the button for a retry.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			
			if(msg.what == 0) {
				if(download_progressBar != null) {
					download_progressBar.setVisibility(View.GONE);
					download_btn.setText(getResources().getString(R.string.open_file));
					download_btn.setEnabled(true);
				}
			} else if(msg.what == 1) {
				DownloadFileEntity download_entity = (DownloadFileEntity) msg.obj;
				// Progress is computed in long arithmetic before the cast. For example, 512 of
				// 2048 bytes gives 51200 / 2048 = 25. A zero total is skipped, which avoids
				// dividing by zero.
				if(download_entity.total > 0) {
					download_progressBar.setProgress((int)(download_entity.download_total*100/download_entity.total));
				}
			} else if(msg.what == 2) {
				download_btn.setEnabled(true);
			}
		}
	};
	
	@Override
	protected void initView() {

	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_file_activity);
		QYXApplication.getInstance_2().addActivity(DownloadFileActivity.this);
		mSendFile = new SendFile();
		TextView title_tv = (TextView) findViewById(R.id.title_textview);
		title_tv.setText(getResources().getString(R.string.file_detail));
		file_size = (TextView) findViewById(R.id.download_file_size);
		file_name = (TextView) findViewById(R.id.download_file_name);
		received_file_type_name = (TextView) findViewById(R.id.received_file_type_name);
		download_btn = (Button) findViewById(R.id.download_file_btn);
		download_progressBar = (ProgressBar) findViewById(R.id.download_progressBar);
		
		backListener();
		
		message = getIntent().getExtras().getParcelable("mQyxMsg");
		if(message != null) {
			fileDownloadPath = APIConfiguration.getFileDownloadPath(message.file_id, message.file_hash);
			file_size.setText(mSendFile.getFileSize(message.file_size));
			file_name.setText(message.file_name);
			try {
				// The first dot is used, so "notes.tar.gz" gives "tar.gz". With no dot, indexOf
				// returns -1 and the whole name is kept.
				end = message.file_name.substring(message.file_name.indexOf(".") + 1, message.file_name.length());
			} catch (Exception e) {
				
			}
		}
		
		// A message with neither a name nor a size is treated as having no file, so the button is
		// greyed out and disabled.
		if(TextUtils.isEmpty(message.file_name) && TextUtils.isEmpty(message.file_size)) {
			download_btn.setText(getResources().getString(R.string.no_file));
			download_progressBar.setVisibility(View.GONE);
			download_btn.setBackgroundResource(R.drawable.button_bg_gray);
			download_btn.setTextColor(getResources().getColor(R.color.CLR8C8C8C));
			download_btn.setEnabled(false);
		} else {
			received_file_type_name.setText(FileType.getFileTypeName(message.file_name));
			// With no stored local path, a cached copy named by hash and extension is looked for.
			// Only a non-empty file counts as downloaded, and it is the one opened.
			if(TextUtils.isEmpty(message.file_path)) {
				try {
					File file = fileUtils.getFile(message.file_hash, end);
					if(file.exists() && file.length() > 0) {
						message.file_path = file.getAbsolutePath();
						download_btn.setText(getResources().getString(R.string.open_file));
						download_progressBar.setVisibility(View.GONE);
					} else {
						download_btn.setText(getResources().getString(R.string.download_file));
						download_progressBar.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					
				}
			} else {
				// A stored path is taken as already downloaded, without checking the file on disk.
				download_btn.setText(getResources().getString(R.string.open_file));
			}
		}
		
		
		//下载文件
		download_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//文件下载
				if(download_btn.getText().equals(getResources().getString(R.string.download_file))){
					// Downloading needs both an extension and a server path; without either, the
					// click does nothing.
					if(!TextUtils.isEmpty(end) && !TextUtils.isEmpty(fileDownloadPath)) {
						boolean is_have_network = Utils.isNetworkConnected(QYXApplication.getAppContext());
						if(!is_have_network) {
							QYXApplication.showToast(getResources().getString(R.string.no_network));
						} else {
							// The button stays disabled until the handler re-enables it, which
							// keeps a second tap from starting a parallel download.
							download_btn.setEnabled(false);
							downloadFile();
						}
					}
				} else if(download_btn.getText().equals(getResources().getString(R.string.open_file))){
					//系统所支持的应用打开文件
					openFileBySys();
				}
			}
		});
	}
	
	private void downloadFile() {
		new Thread(new Runnable(){
			@Override
			public void run() {
				// The download call blocks this thread and returns the local path, or an empty
				// value on failure. Progress callbacks are posted to the handler as message 1.
				message.file_path = 
						fileUtils.downloadFile(fileDownloadPath, end, message.file_name, new OnDownloadProgress() {
							@Override
							public void onProgress(long total, long download_total) {
								android.os.Message msg = myHandler.obtainMessage();
								DownloadFileEntity download_entity = new DownloadFileEntity();
								download_entity.total = total;
								download_entity.download_total = download_total;
								msg.what = 1;
								msg.obj = download_entity;
								myHandler.sendMessage(msg);
							}
						});
				
				if(TextUtils.isEmpty(message.file_path)) {
					android.os.Message msg = myHandler.obtainMessage();
					msg.what = 2;
					myHandler.sendMessage(msg);
					QYXApplication.showToast(getResources().getString(R.string.download_file_failure));
				} else {
					android.os.Message msg = myHandler.obtainMessage();
					msg.what = 0;
					myHandler.sendMessage(msg);
					//更新数据库消息状态
					talkMsgManager.updateMsgFilePath(message._id, message.file_path);
					//发送广播
					Intent intent = new Intent(BroadcastAction.UPDATE_DOWNLAOD_FILE_STAUS);
					Bundle bundle = new Bundle();
					bundle.putParcelable("msg", message);
					intent.putExtras(bundle);
					sendBroadcast(intent);
				}
			}
		}).start();
	}

	private void openFileBySys() {
		Intent intent;
		try {
			// Without an extension the file is not opened at all.
			if(TextUtils.isEmpty(end)) {
				QYXApplication.showToast(getResources().getString(R.string.can_not_open_file));
				return;
			}
			File file = new File(message.file_path);
	        intent = new Intent();  
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        // The system picks a viewer from the MIME type. If no app handles it, startActivity
	        // throws and the catch shows the cannot-open toast.
	        intent.setAction(Intent.ACTION_VIEW);  
	        String type = getMIMEType(file);  
	        intent.setDataAndType(Uri.fromFile(file), type);  
	        startActivity(intent);
		} catch (Exception e) {
			QYXApplication.showToast(getResources().getString(R.string.can_not_open_file));
		}
	}
	
	private String getMIMEType(File file) {
		String type = "*/*";
		String fName = file.getName(); 
		int dotIndex = fName.lastIndexOf("."); 
		if(dotIndex < 0) 
		{ 
			return type; 
		}
		// The key keeps the dot and is lowercased, so "Report.PDF" is compared as ".pdf" against
		// the table's first column.
		String end = fName.substring(dotIndex, fName.length()).toLowerCase();
		
		if(end=="")return type; 
		// Every row is scanned without stopping, so if an extension appeared twice the later row
		// would win.
		for(int i=0;i<FileUtils.MIME_MapTable.length;i++)
		{ 
		    if(end.equals(FileUtils.MIME_MapTable[i][0])) 
		    {
		    	type = FileUtils.MIME_MapTable[i][1]; 
		    }
		} 
		return type; 
	}
	
	@Override
	protected void onDestroy() {
		QYXApplication.getInstance_2().removeActivity(DownloadFileActivity.this);
		super.onDestroy();
	}
	
	
}
