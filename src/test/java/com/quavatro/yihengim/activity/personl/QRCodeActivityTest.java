/*
 * Decodes the QR code that the code screen renders. scan starts that screen with the given intent,
 * copies its image's pixels into an int array and reads them with the ZXing QR reader. The group
 * test checks the JSON text the code carries, and MyTabJobsTest reuses scan for the user's own
 * code.
 */
package com.quavatro.yihengim.activity.personl;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {
	/** The text a scanner reads from the code that the group detail screen shows. */
	public static String scan(Intent extras) throws Exception {
		QRCodeActivity activity = Robolectric.buildActivity(QRCodeActivity.class, extras).setup().get();
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qr_code_iv)).getDrawable()).getBitmap();
		// getPixels fills one int per pixel, row by row, with a stride of the bitmap width. This
		// is the packed ARGB form that RGBLuminanceSource takes.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
	}

	@Test
	public void groupCodeHoldsTheGroupsIdNameAndMemberCount() throws Exception {
		QYXApplication.saveLogin("10001", "t");
		GroupTalkEntity group = new GroupTalkEntity();
		group.group_id = 77;
		group.group_name = "研发群";
		group.has_count = 3;
		new GroupTalkDbManager().insertFor(group);

		// The intent carries only the id and the name, so a count of 3 in the code can only come
		// from the group row inserted above. Type 2 marks a group, where the user's own code in
		// MyTabJobsTest has type 1.
		JSONObject code = new JSONObject(scan(new Intent().putExtra("cust_id", "77").putExtra("cust_name", "研发群")));
		assertEquals(2, code.getInt("type"));
		assertEquals("77", code.getString("id"));
		assertEquals("研发群", code.getString("name"));
		assertEquals(3, code.getInt("count"));
	}
}
