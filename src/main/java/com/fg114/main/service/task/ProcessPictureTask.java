/*
 * Runs the listener over every picture on one background thread, then returns to the UI thread to
 * close the optional progress dialog and run the caller's Runnable. The dialog is shown before the
 * thread starts and cannot be cancelled, so the screen stays blocked until all pictures are done.
 */
package com.fg114.main.service.task;

import android.app.Activity;

import com.fg114.main.app.listener.OnProcessPictureListener;
import com.fg114.main.app.view.MyProgressDialog;
import com.fg114.main.util.CheckUtil;

import java.util.ArrayList;

/**
 * Hands each picture to the listener on a background thread, then runs the finishing Runnable on
 * the UI thread. While it works a progress dialog shows the message, if one is given.
 */
public class ProcessPictureTask {

	private final String progressMsg;
	private final Activity activity;
	private final ArrayList<String[]> pictures;
	private final OnProcessPictureListener listener;

	public ProcessPictureTask(String progressMsg, Activity activity, ArrayList<String[]> pictures,
			OnProcessPictureListener listener) {
		this.progressMsg = progressMsg;
		this.activity = activity;
		this.pictures = pictures;
		this.listener = listener;
	}

	public void execute(final Runnable onFinished) {
		final MyProgressDialog dialog;
		if (CheckUtil.isEmpty(progressMsg)) {
			dialog = null;
		} else {
			dialog = new MyProgressDialog(activity);
			dialog.setTipMsg(progressMsg);
			dialog.setCancelable(false);
			dialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The listener is called off the UI thread, in list order; an empty list goes
				// straight to finishing.
				for (String[] picture : pictures) {
					listener.onProcessPicture(picture);
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						if (onFinished != null) {
							onFinished.run();
						}
					}
				});
			}
		}).start();
	}
}
