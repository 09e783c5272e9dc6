/*
 * Keeps one static flag that MainActivity's onResume sets and its onPause clears;
 * isActivityVisible reads it, and it stays false until the first resume.
 */
package com.pridalor.nm;

import android.app.Application;

/**
 * The application: tracks whether the app's activity is on screen, as MainActivity reports it from
 * onResume and onPause.
 */
public class NmApplication extends Application {
	private static boolean activityVisible;

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}
}
