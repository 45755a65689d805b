/*
 * Loads a cropped bitmap once in onCreate, shows it, and on the sure button writes it to a new
 * image file and returns that file's path. The bitmap is kept in clipped, so the saved file is
 * exactly the image on screen.
 */
package com.quavatro.yihengim.activity.personl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalor.android.utilities.FileUtils;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavivia.android.http.common.ImageUtil;

import java.io.File;
import java.io.IOException;

/**
 * 裁剪头像: shows the centre square of the image at picPath; "sure" saves it as a JPEG in the
 * album folder and returns RESULT_OK with its path under pic_path.
 */
public class ClipImageActivity extends BaseActivity {
	private FileUtils fileUtils = new FileUtils("HongGuanJia");
	private Bitmap clipped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.activity_clip_image_layout);
		// Cropping runs before initView, which displays clipped. The 720 size matches the bound
		// MeDetailActivity scales to before uploading.
		clipped = ImageUtil.CropBitmap(getIntent().getStringExtra("picPath"), 0, 720, 720);
		initView();
		initListener();
		backListener();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.clip_image);
		((TextView) findViewById(R.id.title_right_tv)).setText(R.string.sure);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.clip_image_iv)).setImageBitmap(clipped);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					File file = fileUtils.createImageFile();
					// If the save returns null, no result is set. The caller then gets
					// RESULT_CANCELED without data, and MeDetailActivity uploads nothing.
					if (fileUtils.compressPicAndSaveReturnBytes(clipped, file.getPath(), Bitmap.CompressFormat.JPEG, 90) != null) {
						setResult(RESULT_OK, new Intent().putExtra("pic_path", file.getPath()));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The screen closes whether or not the save worked; an IOException is only logged.
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance_2().removeActivity(this);
		super.onDestroy();
	}
}
