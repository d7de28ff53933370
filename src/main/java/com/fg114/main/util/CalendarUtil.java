/*
 * Formats the current local time as text.
 */
package com.fg114.main.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers.
 */
public class CalendarUtil {

	/** The current date and time, such as 2024-05-01 13:45:10. */
	public static String getDateTimeString() {
		// A new formatter is made on each call, as SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
