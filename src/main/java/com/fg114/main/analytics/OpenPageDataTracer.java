/*
 * Keeps one shared tracer that logs page entries and timed events to the Android log. enterPage
 * records the current page, and every later event line names that page. addEvent stamps a start
 * time under the event's name, and endEvent removes that stamp and logs the time that passed.
 */
package com.fg114.main.analytics;

import java.util.HashMap;
import java.util.Map;

import android.util.Log;

/**
 * The app's own usage tracer: records which page is open and how long timed events (such as a
 * page query, from addEvent to endEvent) take, and writes each record to the log.
 */
public class OpenPageDataTracer {

	private static final String TAG = "OpenPageDataTracer";

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static final OpenPageDataTracer instance = new OpenPageDataTracer();

	// Page entered last, with its parameter
	private String currentPage = "";

	// Start time of each running event, by event name
	private final Map<String, Long> eventStarts = new HashMap<String, Long>();

	public static OpenPageDataTracer getInstance() {
		return instance;
	}

	public synchronized void enterPage(String pageName, String param) {
		currentPage = pageName + "(" + param + ")";
		Log.i(TAG, "page " + currentPage);
	}

	public void addEvent(String eventName) {
		addEvent(eventName, "");
	}

	public synchronized void addEvent(String eventName, String param) {
		// Starting an event whose name is still running replaces its start time, so only the
		// latest start is timed.
		eventStarts.put(eventName, System.currentTimeMillis());
		Log.i(TAG, "event " + eventName + "(" + param + ") on " + currentPage);
	}

	/** Ends the event started by addEvent with the same name and logs its duration. */
	public synchronized void endEvent(String eventName) {
		Long start = eventStarts.remove(eventName);
		// An endEvent without a matching addEvent, or a second endEvent for the same name, logs
		// nothing.
		if (start != null) {
			Log.i(TAG, "event " + eventName + " ended after " + (System.currentTimeMillis() - start) + " ms on " + currentPage);
		}
	}
}
