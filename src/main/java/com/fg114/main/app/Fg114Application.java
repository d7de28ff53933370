/*
 * Holds the running application and the activities that registered themselves, so that exit() can
 * finish them all together. A lifecycle callback keeps track of the activity in front and drops
 * each activity from the list when it is destroyed. It also holds the static city phone number and
 * one EditText that other screens share.
 */
package com.fg114.main.app;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.EditText;

/**
 * The application: keeps the open activities (so that exit() can close them all at once), the
 * activity in front, and the rich-text editor kept between editor sessions.
 */
public class Fg114Application extends Application {

	// Service phone of the current city, set by the home screen
	public static String super57PhoneNumber;

	/**
	 * Set in onCreate, so getInstance returns null until the application has been created.
	 */
	private static Fg114Application instance;

	// 用于一次性退出所用打开的Activity
	private final List<Activity> activityList = new ArrayList<Activity>();

	// The activity most recently created or resumed (the one in front)
	private Activity topActivity;

	private EditText et;

	public static Fg114Application getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Created and resumed activities both become the top activity; a destroyed activity leaves
		// the list and, if it was on top, leaves no top activity.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				topActivity = activity;
			}
			public void onActivityStarted(Activity activity) {
			}
			public void onActivityResumed(Activity activity) {
				topActivity = activity;
			}
			public void onActivityPaused(Activity activity) {
			}
			public void onActivityStopped(Activity activity) {
			}
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
			public void onActivityDestroyed(Activity activity) {
				activityList.remove(activity);
				if (topActivity == activity) {
					topActivity = null;
				}
			}
		});
	}

	/** The activity in front, or null; CommonTask shows its progress dialog on it. */
	public Activity getTopActivity() {
		return topActivity;
	}

	public void addActivity(Activity activity) {
		// The same activity registered twice is kept only once.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/** Finishes every registered activity. */
	public void exit() {
		// Loops over a copy, so the list can change while the activities are being finished
		// without breaking the loop.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}

	public EditText getEt() {
		return et;
	}

	public void setEt(EditText et) {
		this.et = et;
	}
}
