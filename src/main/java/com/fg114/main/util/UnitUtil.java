/*
 * Reads the display metrics of ContextUtil's context to give the screen width and dp-to-pixel
 * conversions.
 */
package com.fg114.main.util;

import android.util.DisplayMetrics;

/**
 * Screen sizes and unit conversions.
 */
public class UnitUtil {

	public static int getScreenWidthPixels() {
		return metrics().widthPixels;
	}

	/** Converts dp to pixels, rounded. */
	public static int dip2px(float dp) {
		// Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5
		// gives 5.
		return (int) (dp * metrics().density + 0.5f);
	}

	private static DisplayMetrics metrics() {
		return ContextUtil.getContext().getResources().getDisplayMetrics();
	}
}
