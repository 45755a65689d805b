package com.quavatro.yihengim.activity.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.CameraActivity;
import com.quavatro.yihengim.entities.ImageSize;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat's camera screen saves a copy of the shot per requested size and returns the big one. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

	@Test
	public void returnsTheBigPictureWithItsSmallCopyBeside() throws Exception {
		ArrayList<ImageSize> sizes = new ArrayList<ImageSize>();
		sizes.add(new ImageSize(240, 240, ".small"));
		sizes.add(new ImageSize(720, 720, ""));
		Bundle bundle = new Bundle();
		bundle.putSerializable("size", sizes);
		Activity activity = Robolectric.buildActivity(CameraActivity.class, new Intent().putExtras(bundle)).setup().get();

		Intent capture = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// the camera writes its shot to the file it was given
		File shot = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", shot);
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		activity.findViewById(R.id.title_right_layout).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		String big = shadowOf(activity).getResultIntent().getStringExtra("big_pic_filename");
		assertTrue(new File(big).length() > 0);
		assertTrue(new File(big + ".small").length() > 0);
	}
}
