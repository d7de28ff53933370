/*
 * Callback for a picture task, called once for each picture with that picture's data.
 */
package com.fg114.main.app.listener;

/**
 * Handles one picture of a ProcessPictureTask, off the UI thread. data is {index, path, "0"}.
 */
public interface OnProcessPictureListener {
	void onProcessPicture(String[] data);
}
