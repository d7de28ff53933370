/*
 * Writes a client error to the Android log at error level under the tag ErrorLogTask, with the
 * message and the detail on separate lines; nothing is sent anywhere.
 */
package com.fg114.main.service.task;

import android.content.Context;
import android.util.Log;

/**
 * Reports a client error. The service has no call that takes error reports, so the error goes
 * to the log.
 */
public class ErrorLogTask {

	private final String errorMessage;
	private final String errorDetail;

	public ErrorLogTask(String preProgressMsg, Context context, String errorMessage, String errorDetail) {
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}

	public void execute() {
		Log.e("ErrorLogTask", errorMessage + "\n" + errorDetail);
	}
}
