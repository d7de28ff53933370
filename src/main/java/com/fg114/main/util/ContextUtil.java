/*
 * Returns the application instance so that code without a Context can reach preferences and
 * services.
 */
package com.fg114.main.util;

import android.content.Context;

import com.fg114.main.app.Fg114Application;

/**
 * Gives code without a Context of its own the application context.
 */
public class ContextUtil {

	public static Context getContext() {
		return Fg114Application.getInstance();
	}
}
