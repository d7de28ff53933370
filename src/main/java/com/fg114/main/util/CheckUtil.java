/*
 * Null-safe checks on text input.
 */
package com.fg114.main.util;

/**
 * Checks on user input and on values from the server.
 */
public class CheckUtil {

	/** True for null, "" and text made of blanks only. */
	public static boolean isEmpty(String s) {
		// trim drops spaces and control characters, so a string of tabs counts as empty.
		return s == null || s.trim().length() == 0;
	}

	/** True for an 11-digit mobile number starting with 1. */
	public static boolean isPhone(String s) {
		// matches needs the whole string to fit: 10 or 12 digits, spaces or a leading "+" fail.
		return s != null && s.matches("1\\d{10}");
	}
}
