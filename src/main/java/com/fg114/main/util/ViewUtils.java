/*
 * Guards a view against repeated taps by disabling it and posting the re-enable to the view.
 */
package com.fg114.main.util;

import android.view.View;

/**
 * Small view helpers.
 */
public class ViewUtils {

	/**
	 * Disables v for millis ms, so that a double tap does not run its action twice.
	 */
	public static void preventViewMultipleClick(final View v, int millis) {
		// A view that is already disabled, by this helper or elsewhere, is not touched, so no
		// extra re-enable is scheduled for it.
		if (!v.isEnabled()) {
			return;
		}
		v.setEnabled(false);
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setEnabled(true);
			}
		}, millis);
	}
}
