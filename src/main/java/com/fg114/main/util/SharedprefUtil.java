/*
 * Reads and writes single values in the app's private preferences file "fg114".
 */
package com.fg114.main.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept across application starts (one preferences file).
 */
public class SharedprefUtil {

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences("fg114", Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context ctx, String key, boolean defValue) {
		return prefs(ctx).getBoolean(key, defValue);
	}

	public static void saveBoolean(Context ctx, String key, boolean value) {
		// apply updates memory at once and writes to disk in the background, so a read right after
		// sees the new value.
		prefs(ctx).edit().putBoolean(key, value).apply();
	}

	public static String getString(Context ctx, String key, String defValue) {
		return prefs(ctx).getString(key, defValue);
	}

	public static void saveString(Context ctx, String key, String value) {
		// A null value removes the key.
		prefs(ctx).edit().putString(key, value).apply();
	}
}
