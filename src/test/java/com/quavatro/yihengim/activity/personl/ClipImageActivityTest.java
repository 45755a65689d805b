/*
 * Writes a 300 by 200 JPEG to a temp file, opens ClipImageActivity on it through the picPath
 * extra, taps the title bar's right button and checks the result: RESULT_OK, with a pic_path extra
 * naming a file that decodes to a square bitmap.
 */
package com.quavatro.yihengim.activity.personl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quavatro.yihengim.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ClipImageActivityTest {
	@Test
	public void givesBackTheSquareItSavedUnderPicPath() throws Exception {
		File picked = File.createTempFile("picked", ".jpg");
		FileOutputStream out = new FileOutputStream(picked);
		// The source is not square, so equal sides in the result show the screen clipped it.
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		Activity activity = Robolectric.buildActivity(ClipImageActivity.class,
				new Intent().putExtra("picPath", picked.getPath())).setup().get();
		activity.findViewById(R.id.title_right_layout).performClick();

		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// The path comes back in the result intent under "pic_path", not under picPath as it went
		// in.
		Bitmap clipped = BitmapFactory.decodeFile(shadow.getResultIntent().getStringExtra("pic_path"));
		assertEquals(clipped.getWidth(), clipped.getHeight());
	}
}
