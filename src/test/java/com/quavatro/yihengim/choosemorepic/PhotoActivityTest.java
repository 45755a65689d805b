/*
 * Checks the gallery picker against a content provider registered for the media store authority.
 * The picker reads every picture from it and groups them into albums. Tapping an album shows that
 * album's pictures. On confirm it returns the ticked ones as a serializable list under gl_arr. The
 * number it allows is the maximum minus the count already selected.
 */
package com.quavatro.yihengim.choosemorepic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.quavatro.yihengim.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

/** The gallery picker groups the pictures by album and returns the ticked ones, no more than allowed. */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

	/** The media store's pictures: three in Camera, one in Screenshots. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query gets the same four rows whatever its selection or order; each row fills
			// the columns in the order path, display name, size, album, so the projection must
			// have four columns or addRow throws.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "/sdcard/DCIM/a.jpg", "a.jpg", "2048", "Camera" });
			cursor.addRow(new Object[] { "/sdcard/Pictures/s.png", "s.png", "100", "Screenshots" });
			cursor.addRow(new Object[] { "/sdcard/DCIM/b.jpg", "b.jpg", "4096", "Camera" });
			cursor.addRow(new Object[] { "/sdcard/DCIM/c.jpg", "c.jpg", "1", "Camera" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void returnsTheTickedPicturesUpToTheMaximum() {
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery());
		// A maximum of three with one already chosen leaves room for two ticks.
		Intent start = new Intent().putExtra("max_select_count", 3).putExtra("selected_count", 1);
		Activity activity = Robolectric.buildActivity(PhotoActivity.class, start).setup().get();
		ListView albums = (ListView) activity.findViewById(R.id.album_list);
		// There are two albums, Camera and Screenshots; the first one listed is Camera, whose
		// three pictures appear in the rows' order a, b, c.
		assertEquals(2, albums.getAdapter().getCount());
		albums.performItemClick(null, 0, 0);
		GridView photos = (GridView) activity.findViewById(R.id.photo_grid);
		assertEquals(3, photos.getAdapter().getCount());
		photos.performItemClick(null, 0, 0);
		photos.performItemClick(null, 2, 2);
		photos.performItemClick(null, 1, 1); // a third is one too many
		activity.findViewById(R.id.title_right_layout).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		@SuppressWarnings("unchecked")
		ArrayList<PhotoItem> picked = (ArrayList<PhotoItem>) shadowOf(activity).getResultIntent().getSerializableExtra("gl_arr");
		assertEquals(2, picked.size());
		// The result keeps the order of ticking, a.jpg then c.jpg, and b.jpg was refused.
		assertEquals("/sdcard/DCIM/a.jpg", picked.get(0).getPath());
		assertEquals("/sdcard/DCIM/c.jpg", picked.get(1).getPath());
	}
}
