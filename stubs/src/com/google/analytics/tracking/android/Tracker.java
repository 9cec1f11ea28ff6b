/*
 * Stand-in for the Google Analytics v3 library, which no package registry serves: a hit is only
 * written to the Android log, never sent.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private static final String TAG = "Tracker";

	private final String mTrackingId;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void send(Map<String, String> params) {
		Log.v(TAG, mTrackingId + " " + params);
	}
}
