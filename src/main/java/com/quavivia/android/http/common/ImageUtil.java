package com.quavivia.android.http.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/** Decoding and scaling of image files; every method gives null when the file can't be read. */
public class ImageUtil {

	private static Bitmap decodeSampled(String path, int maxW, int maxH) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		if (o.outWidth <= 0 || o.outHeight <= 0) return null;
		o.inSampleSize = 1;
		while (o.outWidth / (o.inSampleSize * 2) >= maxW && o.outHeight / (o.inSampleSize * 2) >= maxH) {
			o.inSampleSize *= 2;
		}
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, o);
	}

	/** Scaled to exactly maxW x maxH. */
	public static Bitmap CompressImage(String path, int quality, int maxW, int maxH) {
		Bitmap src = decodeSampled(path, maxW, maxH);
		return src == null ? null : Bitmap.createScaledBitmap(src, maxW, maxH, true);
	}

	/** Scaled keeping the aspect ratio to fit inside maxW x maxH (never enlarged). */
	public static Bitmap CompressImageSameRadioScale(String path, int quality, int maxW, int maxH) {
		Bitmap src = decodeSampled(path, maxW, maxH);
		if (src == null) return null;
		float scale = Math.min(1f, Math.min((float) maxW / src.getWidth(), (float) maxH / src.getHeight()));
		if (scale >= 1f) return src;
		return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
				Math.max(1, Math.round(src.getHeight() * scale)), true);
	}

	/** Scales like CompressImageSameRadioScale and writes a JPEG to destPath. */
	public static boolean CompressImageAndSave(String srcPath, String destPath, int quality, int maxW, int maxH) {
		Bitmap bmp = CompressImageSameRadioScale(srcPath, quality, maxW, maxH);
		if (bmp == null) return false;
		try {
			FileOutputStream out = new FileOutputStream(destPath);
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Centre square of the image, scaled to width x height. */
	public static Bitmap CropBitmap(String path, int x, int width, int height) {
		Bitmap src = decodeSampled(path, width, height);
		if (src == null) return null;
		int side = Math.min(src.getWidth(), src.getHeight());
		Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(square, width, height, true);
	}
}
