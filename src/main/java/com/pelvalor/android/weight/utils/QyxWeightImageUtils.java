package com.pelvalor.android.weight.utils;

import android.content.Context;

/**
 * Sizes of pictures shown in chat bubbles.
 */
public class QyxWeightImageUtils {
	private static final float MAX_SIDE_DP = 120;
	private static final float MIN_SIDE_DP = 40;

	/**
	 * The {width, height} in px of a picture's bubble: the picture scaled into a square of
	 * MAX_SIDE_DP keeping its aspect ratio, no side under MIN_SIDE_DP. A picture without a size
	 * gets the whole square.
	 */
	public static int[] getImageWidthAndHeightToTalk(Context context, int picWidth, int picHeight) {
		int max = QyxWeightDensityUtils.dp2px(context, MAX_SIDE_DP);
		int min = QyxWeightDensityUtils.dp2px(context, MIN_SIDE_DP);
		if (picWidth <= 0 || picHeight <= 0) {
			return new int[] { max, max };
		}
		float scale = Math.min((float) max / picWidth, (float) max / picHeight);
		int width = Math.max(min, Math.round(picWidth * scale));
		int height = Math.max(min, Math.round(picHeight * scale));
		return new int[] { width, height };
	}
}
