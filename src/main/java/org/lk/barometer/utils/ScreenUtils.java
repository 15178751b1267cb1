package org.lk.barometer.utils;

import android.content.Context;

public class ScreenUtils {

	/**
	 * Pixels per density-independent pixel, e.g. 2.0 on an xhdpi screen.
	 */
	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
