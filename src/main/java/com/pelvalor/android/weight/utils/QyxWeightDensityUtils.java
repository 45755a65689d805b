package com.pelvalor.android.weight.utils;

import android.content.Context;

/**
 * Density conversions.
 */
public class QyxWeightDensityUtils {

	/** dp to whole pixels, rounded. */
	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
