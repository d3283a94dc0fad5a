package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for EasyTracker of the Google Analytics SDK for Android v3 (libGoogleAnalyticsServices.jar),
 * which no package registry serves. It sends nothing; it only logs the calls.
 */
public class EasyTracker {
	private static EasyTracker instancia;

	public static synchronized EasyTracker getInstance(Context context) {
		if (instancia == null) {
			instancia = new EasyTracker();
		}
		return instancia;
	}

	public void activityStart(Activity activity) {
		Log.d("EasyTracker", "activityStart " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.d("EasyTracker", "activityStop " + activity.getClass().getSimpleName());
	}
}
