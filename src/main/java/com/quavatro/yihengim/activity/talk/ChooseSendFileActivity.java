/*
 * Shows a menu of four sources for a file to send: an image picker, a music list, the
 * downloaded-files list and a folder browser. Each source is launched for a result. Whatever it
 * returns is repackaged as one "send_file" extra and handed back to this activity's caller with
 * RESULT_OK, and then this activity finishes. Image results arrive as a list of photo items and
 * are turned into a file description here; the other three sources return one ready-made. The
 * activity registers itself with the application on create and unregisters on destroy.
 */
package com.quavatro.yihengim.activity.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.choosemorepic.PhotoActivity;
import com.quavatro.yihengim.entities.SendFile;

import java.io.File;
import java.util.ArrayList;

public class ChooseSendFileActivity extends BaseActivity {

	/**
	 * Request code shared by the music, downloaded-file and folder pickers. Their results are all
	 * read the same way, as a ready "send_file" extra.
	 */
	private final int CHOOSE_MUSIC_CODE = 100; //选择音乐返回结果
	//选择图片返回结果
	private final int CHOOSE_PIC_CODE = 110;
	
	
	@Override
	protected void initView() {

	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_send_file_type);
		QYXApplication.getInstance_2().addActivity(ChooseSendFileActivity.this);
		
		TextView title_tv = (TextView) findViewById(R.id.title_textview);
		title_tv.setText(getResources().getString(R.string.local_file));
		
		backListener();

		//图片
		findViewById(R.id.choose_image_file_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent getImage = new Intent(ChooseSendFileActivity.this, PhotoActivity.class);
				// The picker starts with nothing selected and allows one image, so the result list
				// is expected to hold a single item.
				getImage.putExtra("selected_count", 0);
				getImage.putExtra("max_select_count", 1);
				startActivityForResult(getImage, CHOOSE_PIC_CODE);
			}
		});
		//音乐
		findViewById(R.id.choose_music_file_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.putExtra("is_music", true);
				mIntent.setClass(ChooseSendFileActivity.this, LocalMusicActivity.class);
				startActivityForResult(mIntent, CHOOSE_MUSIC_CODE);
			}
		});
		//下载的文件列表
		findViewById(R.id.choose_download_file_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ChooseSendFileActivity.this, DownloadedFileListActivity.class);
				startActivityForResult(intent, CHOOSE_MUSIC_CODE);
			}
		});
		//其它文件
		findViewById(R.id.choose_other_file_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ChooseSendFileActivity.this, FolderListActivity.class);
				startActivityForResult(intent, CHOOSE_MUSIC_CODE);
			}
		});
		
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK) {
			if(requestCode == CHOOSE_MUSIC_CODE) {
				// The extra is read and written back into the same intent, which is then returned
				// as this activity's result.
				SendFile mSendFile = data.getParcelableExtra("send_file");
				data.putExtra("send_file", mSendFile);
				setResult(Activity.RESULT_OK, data);
				finish();
			} else if(requestCode == CHOOSE_PIC_CODE) {
				@SuppressWarnings("unchecked")
				ArrayList<PhotoItem> select_gl_arr = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
				
				// Each picked image is sized from disk. Only a file with content becomes the
				// result, with its byte count passed as a string to be formatted.
				if(select_gl_arr.size() > 0) {
					for(int i=0; i<select_gl_arr.size(); i++) {
						String path = select_gl_arr.get(i).getPath();
						File file = new File(path);
						long mSize = file.length();
						if(mSize > 0) {
							String mName = file.getName();
							SendFile mSendFile = new SendFile();
							mSendFile.filePath = path;
							mSendFile.fileSize = mSendFile.getFileSize(mSize+"");
							mSendFile.fileName = mName;


							data.putExtra("send_file", mSendFile);
							setResult(Activity.RESULT_OK, data);
						}
						// The activity finishes after the first item whether or not a result was
						// set, so for a zero-length image the caller receives no "send_file".
						finish();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		QYXApplication.getInstance_2().removeActivity(ChooseSendFileActivity.this);
		super.onDestroy();
	}

}
