/*
 * Drives the camera screen the chat uses. The test passes a list of ImageSize targets in the size
 * extra, and the screen starts the system capture intent with an output file. The test writes a
 * JPEG there and returns the capture result, and confirming must return the path of the big copy,
 * with smaller copies saved beside it under their suffixes. The second test recreates the screen
 * while the camera is out and checks that the result is still read from the same output file.
 */
package com.quavatro.yihengim.activity.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The chat's camera screen saves a copy of the shot per requested size and returns the big one. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

	@Test
	public void returnsTheBigPictureWithItsSmallCopyBeside() throws Exception {
		ArrayList<ImageSize> sizes = new ArrayList<ImageSize>();
		// Each size names a target box and a file-name suffix. The 720 entry with the empty suffix
		// is the big copy whose path comes back, and the 240 copy is written to that path plus
		// .small.
		sizes.add(new ImageSize(240, 240, ".small"));
		sizes.add(new ImageSize(720, 720, ""));
		Bundle bundle = new Bundle();
		bundle.putSerializable("size", sizes);
		Activity activity = Robolectric.buildActivity(CameraActivity.class, new Intent().putExtras(bundle)).setup().get();

		// Setting up the screen launches the capture at once, so the first started intent is the
		// camera request.
		Intent capture = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// the camera writes its shot to the file it was given
		File shot = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", shot);
		// The shot is 1600x1200, larger than both targets. It is delivered with no result data, so
		// the screen must find it through the output file alone.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		activity.findViewById(R.id.title_right_layout).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		String big = shadowOf(activity).getResultIntent().getStringExtra("big_pic_filename");
		assertTrue(new File(big).length() > 0);
		assertTrue(new File(big + ".small").length() > 0);
	}

	@Test
	public void screenRecreatedWhileTheCameraRunsReadsTheCamerasShot() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putSerializable("size", new ArrayList<ImageSize>(Arrays.asList(new ImageSize(720, 720, ""))));
		ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class, new Intent().putExtras(bundle)).setup();
		Intent capture = shadowOf(screen.get()).getNextStartedActivity();
		// Recreating must not start a second capture. The new instance must still accept the
		// result of the first request and read its file, here an 800x600 shot.
		Activity activity = screen.recreate().get();
		assertNull(shadowOf(activity).getNextStartedActivity());
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg",
				new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		activity.findViewById(R.id.title_right_layout).performClick();
		assertTrue(new File(shadowOf(activity).getResultIntent().getStringExtra("big_pic_filename")).length() > 0);
	}
}
