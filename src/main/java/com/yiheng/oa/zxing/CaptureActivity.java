/*
 * Scans QR codes from the camera preview and acts on the first one decoded. The preview surface
 * drives the camera: it is opened when the surface is created and released when the surface is
 * destroyed and again in onDestroy. Frames are taken one at a time with one-shot callbacks,
 * re-armed only when a frame holds no code. A decoded text is either returned to the caller or
 * parsed as JSON whose "type" picks a user screen or a group check; plain URLs go to a web view
 * and anything else is shown as a toast.
 */
package com.yiheng.oa.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.activity.OaWebViewActivity;
import com.quavatro.yihengim.activity.contacts.UserDetailActivity;
import com.quavatro.yihengim.activity.group.GroupMangerHandler;
import com.quavatro.yihengim.activity.group.NotJoinGroupActivity;
import com.quavatro.yihengim.activity.personl.MeDetailActivity;
import com.quavatro.yihengim.activity.talk.MessageListActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫一扫: decodes QR codes from the camera's preview frames. Started with is_result_back it
 * returns the text as RESULT_OK under "result"; else it opens what the code names (the codes of
 * QRCodeActivity: a user, a group) or a web page, and shows any other text.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy.
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.activity_capture_layout);
		initView();
		initListener();
		backListener();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.scan_qr_code);
	}

	@Override
	protected void initListener() {
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// If opening or starting the preview fails, only a toast is shown and no frames are
			// decoded.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			// A one-shot callback delivers a single frame, so frames are never decoded
			// concurrently.
			camera.setOneShotPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			QYXApplication.showToast(R.string.camera_open_failed);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is cleared before stopping, so no frame reaches onPreviewFrame after
			// release.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Null makes later calls do nothing, because both surfaceDestroyed and onDestroy call
			// this.
			camera = null;
		}
	}

	/** Decodes one preview frame (its Y plane); without a code in it, waits for the next frame. */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The camera here is the parameter, not the field, which may already be null after a
		// release.
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			// The luminance source reads only the first width×height bytes, the full frame with no
			// crop or mirroring.
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data, size.width,
					size.height, 0, 0, size.width, size.height, false)))).getText();
			// Released before handling, so no further frame can decode the code a second time.
			releaseCamera();
			handleDecode(text);
		} catch (ReaderException e) {
			// No code in this frame: ask for exactly one more frame.
			camera.setOneShotPreviewCallback(this);
		}
	}

	/** What a decoded text leads to. */
	public void handleDecode(String text) {
		if (getIntent().getBooleanExtra("is_result_back", false)) {
			setResult(RESULT_OK, new Intent().putExtra("result", text));
			finish();
			return;
		}
		JSONObject code = null;
		try {
			code = new JSONObject(text);
		} catch (JSONException e) {
		}
		// Text that is not JSON, or has no "type", gives 0 and falls through to the URL and toast
		// checks.
		int type = code == null ? 0 : code.optInt("type");
		// For example {"type":1,"id":"10001"} opens UserDetailActivity for 10001, or
		// MeDetailActivity if 10001 is the logged-in user.
		if (type == 1) {
			String cust_id = code.optString("id");
			if (cust_id.equals(QYXApplication.getCustId())) {
				startActivity(new Intent(this, MeDetailActivity.class));
			} else {
				startActivity(new Intent(this, UserDetailActivity.class).putExtra("cust_id", cust_id));
			}
		} else if (type == 2) {
			final String chat_id = code.optString("id");
			final String chat_name = code.optString("name");
			final int count = code.optInt("count");
			// Whether the user is in the group is known only later in the callback; status 0 opens
			// the group chat, anything else opens the not-joined screen.
			new GroupMangerHandler().checkExitInGroup(chat_id, new GroupMangerHandler.IAutoJoinListener() {
				@Override
				public void onAutoJoinResult(int status, String msg) {
					Intent intent;
					if (status == 0) {
						intent = new Intent(CaptureActivity.this, MessageListActivity.class);
						intent.putExtra("chat_id", chat_id);
						intent.putExtra("chatType", "2");
					} else {
						intent = new Intent(CaptureActivity.this, NotJoinGroupActivity.class);
						intent.putExtra("chat_id", chat_id);
						intent.putExtra("chat_name", chat_name);
						intent.putExtra("cust_name", count);
					}
					startActivity(intent);
					finish();
				}
			});
			// Returns without finishing; the callback finishes the activity after it starts the
			// next screen.
			return;
		} else if (text.startsWith("http://") || text.startsWith("https://")) {
			startActivity(new Intent(this, OaWebViewActivity.class).putExtra("url", text));
		} else {
			QYXApplication.showToast(text);
		}
		// Every branch that is not asynchronous ends the scan here.
		finish();
	}

	@Override
	protected void onDestroy() {
		releaseCamera();
		QYXApplication.getInstance_2().removeActivity(this);
		super.onDestroy();
	}
}
