/*
 * Toggles the soft keyboard through the system InputMethodManager; flags of 0 request neither
 * forced nor implicit behaviour.
 */
package com.valmelor.qa.Util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public class InputMethodUtils {

	/** Shows the soft keyboard if it is hidden, hides it if it is shown. */
	public static void toggle(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, 0);
	}
}
