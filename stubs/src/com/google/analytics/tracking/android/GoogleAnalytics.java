/*
 * Stand-in for the Google Analytics v3 library, which no package registry serves: only the members
 * the app calls. Nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private final Logger mLogger = new Logger();

	public static GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Logger getLogger() {
		return mLogger;
	}

	public Tracker getTracker(String trackingId) {
		// A new Tracker each call; the library reuses one per tracking ID.
		return new Tracker(trackingId);
	}
}
