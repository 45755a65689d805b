/*
 * Runs a photo capture for a caller that passed a list of ImageSize values under "size". onCreate
 * creates an output file, remembers its path in currentPhotoPath and launches the system camera.
 * The path is kept in the saved state until the capture is handled, so a recreated screen does not
 * start a second camera. When the camera returns OK, onActivityResult writes one compressed copy
 * per size and shows a preview. The confirm button then hands big_pic_filename back with
 * RESULT_OK.
 */
package com.quavatro.yihengim.activity.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.quavivia.android.http.common.ImageUtil;
import com.pelvalor.android.utilities.FileUtils;
import com.pelvalor.android.utilities.Utils;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.entities.ImageSize;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class TakePhotoActivity extends BaseActivity {
	
	private MaskImageView photo_img;
	private View top_view;
	
	/**
	 * Request code that onActivityResult matches to recognise the camera result.
	 */
	private final int CHOOSE_TAKE_PHOTO_REQUEST_CODE = 110;
	private ArrayList<ImageSize> sizes;
	/**
	 * Absolute path the camera writes the full image to, set before launch or restored from saved
	 * state.
	 */
	private String currentPhotoPath;
	private FileUtils fileUtils = new FileUtils("HongGuanJia");
	/**
	 * Null until a capture has been processed; onSaveInstanceState tests it, and the confirm
	 * button returns whatever it holds.
	 */
	private String big_pic_filename;
	private TextView middleText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.take_photo);
		QYXApplication.getInstance_2().addActivity(this);
		// An absent "size" extra gives null, and then no compressed copies are written.
		sizes = (ArrayList<ImageSize>) getIntent().getExtras().getSerializable("size");
		initView();
		initListener();
		backListener();
		// Recreated while the camera runs: the camera already writes to the saved path.
		if (savedInstanceState != null && savedInstanceState.getString("currentPhotoPath") != null) {
			currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
			return;
		}
		
		// With EXTRA_OUTPUT set, the camera writes the image to the given file instead of
		// returning it in the result intent.
		Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
		
		try {
			File f = fileUtils.createImageFile(); // 创建用来保存照片的文件
			currentPhotoPath = f.getAbsolutePath();
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			startActivityForResult(getImageByCamera, CHOOSE_TAKE_PHOTO_REQUEST_CODE);
		} catch (IOException e) {
			e.printStackTrace();
			// Without a target file there is nothing for the camera to write to, so the screen
			// closes.
			finish();
		}
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Kept only while the capture is still to come; once handled, a recreated screen takes a new one.
		if (big_pic_filename == null) {
			outState.putString("currentPhotoPath", currentPhotoPath);
		}
	}

	@Override
	protected void initView() {
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		top_view = findViewById(R.id.top_view);
		// Hidden until a capture has been processed, then shown in onActivityResult.
		top_view.setVisibility(View.GONE);
		photo_img = (MaskImageView) findViewById(R.id.photo_img);
		((TextView)findViewById(R.id.title_right_tv)).setText(R.string.sure);
		middleText = (TextView) findViewById(R.id.title_textview);
		middleText.setText(R.string.yulan);
		
	}

	@Override
	protected void initListener() {
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("big_pic_filename", big_pic_filename);
				TakePhotoActivity.this.setResult(RESULT_OK, data);
				TakePhotoActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance_2().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CHOOSE_TAKE_PHOTO_REQUEST_CODE) {
				try {
					// The name comes from the capture path, so one capture always maps to one
					// name. Each size's name is appended after ".jpg", so a size named "_s" writes
					// "<md5>.jpg_s", at quality 80 within that width and height.
					big_pic_filename =fileUtils.getAlbumDir() + "/"+ Utils.md5(currentPhotoPath)+".jpg";
					if (sizes!=null) {
						for (int i = 0; i < sizes.size(); i++) {
							ImageSize size = sizes.get(i);
							ImageUtil.CompressImageAndSave(currentPhotoPath, big_pic_filename+size.name, 80, size.width, size.height);
						}
					}
					// The preview and top bar appear only if every copy was written without an
					// exception.
					photo_img.SetUrl(big_pic_filename);
					photo_img.setVisibility(View.VISIBLE);
					top_view.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else {
			// Any non-OK result, such as backing out of the camera, closes the screen without
			// calling setResult, so the caller receives RESULT_CANCELED.
			finish();
		}
	}
	
}
