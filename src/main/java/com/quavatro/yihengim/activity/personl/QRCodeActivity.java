/*
 * Draws a QR code for a user or a group. It builds a small JSON object from the extras, encodes it
 * with ZXing into a square bit matrix, copies the matrix into a pixel array and shows the result
 * as a bitmap. All of this happens once, in initView, and the only listener is the back button.
 */
package com.quavatro.yihengim.activity.personl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.widget.RoundImageView;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码名片: the QR code of a user (extra type 1) or a group (type 2, the default) with id cust_id
 * and name cust_name. The code holds {"type", "id", "name"} and, for a group, its member count
 * "count": the text CaptureActivity routes.
 */
public class QRCodeActivity extends BaseActivity {
	/**
	 * This is the width and height in pixels of both the matrix and the bitmap, so the two loops
	 * cover exactly SIZE * SIZE cells.
	 */
	private static final int SIZE = 480;
	private int type;
	private String id;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.activity_qr_code_layout);
		// Without a type extra, the screen treats the id as a group id.
		type = getIntent().getIntExtra("type", 2);
		id = getIntent().getStringExtra("cust_id");
		name = getIntent().getStringExtra("cust_name");
		initView();
		backListener();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(type == 1 ? R.string.my_qr_code : R.string.group_code);
		((RoundImageView) findViewById(R.id.qr_avatar)).SetUrl(APIConfiguration.getAvatarUrlNormal(id, type));
		((TextView) findViewById(R.id.qr_name)).setText(name);
		try {
			JSONObject code = new JSONObject().put("type", type).put("id", id).put("name", name);
			if (type == 2) {
				// For a group the id must be numeric for Long.valueOf. The member count comes from
				// the local group table, not from the server.
				code.put("count", new GroupTalkDbManager().getSingleCircle(Long.valueOf(id)).has_count);
			}
			BitMatrix matrix = new QRCodeWriter().encode(code.toString(), BarcodeFormat.QR_CODE, SIZE, SIZE,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			int[] pixels = new int[SIZE * SIZE];
			for (int y = 0; y < SIZE; y++) {
				for (int x = 0; x < SIZE; x++) {
					// Pixels are laid out row by row: the cell at x 3, y 2 lands at index 2 * 480
					// + 3 = 963. Set cells become black and all others white.
					pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			((ImageView) findViewById(R.id.qr_code_iv)).setImageBitmap(Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.RGB_565));
		} catch (JSONException e) {
			// Either failure is only logged, which leaves the image view empty while the name and
			// avatar still show.
			e.printStackTrace();
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance_2().removeActivity(this);
		super.onDestroy();
	}
}
