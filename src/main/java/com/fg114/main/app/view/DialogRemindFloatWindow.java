/*
 * Holds at most one reminder window in a static field. getInstance returns it or null, and hide
 * clears the field.
 */
package com.fg114.main.app.view;

/**
 * Reminder window floating over the app's screens. The one shown, if any, is reached through
 * getInstance(); the app hides it when it exits. No screen of this version shows one, so
 * getInstance() stays null.
 */
public class DialogRemindFloatWindow {

	private static DialogRemindFloatWindow instance;

	public static DialogRemindFloatWindow getInstance() {
		return instance;
	}

	/** Hides the window and drops it; the app calls this when it exits. */
	public void hide() {
		instance = null;
	}
}
