/*
 * Sets up the application process: a static self-reference for code without a Context, the file
 * directory, eager creation of the country, genre and lyrics-site singletons, crash reporting, and
 * a Google Analytics tracker. The tracker id is picked from the manifest debuggable flag.
 */
package com.dalsanex.boxtop;

import android.app.Application;
import android.content.Context;

import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.Tracker;
import com.dalsanex.boxtop.manager.LyricsSitesManager;
import com.dalsanex.boxtop.manager.ManagerCountry;
import com.dalsanex.boxtop.manager.ManagerGenres;
import com.dalsanex.boxtop.utils.Constants;
import com.dalsanex.boxtop.utils.DeviceUtils;

public class BoxTop100App extends Application {

	private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.INFO;
	private static GoogleAnalytics mGa;
	private static Tracker mTracker;

	/**
	 * _instance is set as soon as the platform constructs the Application, so getInstance and
	 * getContext return null only before that.
	 */
	public BoxTop100App() {
		super();
		_instance = this;
	}

	public static BoxTop100App getInstance() {
		return _instance;
	}

	public static Context getContext() {
		return _instance;
	}

	private static BoxTop100App _instance;

	private boolean isResize;

	@Override
	public void onCreate() {
		super.onCreate();

		DeviceUtils.createDirectoryToFiles();

		// Calling instance() here creates these singletons at startup, before any activity asks
		// for them.
		ManagerCountry.instance();
		ManagerGenres.instance();
		LyricsSitesManager.instance();
		
		
		Crittercism.initialize(getApplicationContext(), Constants.DEFAULT_CRITTERCISM_APP_ID);
		com.dalsanex.boxtop.utils.Logger.SetLogger(isDebugMode());

		
		
		mGa = GoogleAnalytics.getInstance(this);
		mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);
		// Debuggable builds report to the debug analytics id and all others to the production id;
		// getGaTracker returns null until onCreate has run.
		if (isDebugMode())
			mTracker = mGa.getTracker(Constants.DEFAULT_ANALYTICS_DEBUG);
		else
			mTracker = mGa.getTracker(Constants.DEFAULT_ANALYTICS_PROD);
	}

	public boolean isDebugMode() {
		return (getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public boolean isResize() {
		return isResize;
	}

	public void setResize(boolean isResize) {
		this.isResize = isResize;
	}

	public static Tracker getGaTracker() {
		return mTracker;
	}

	public static GoogleAnalytics getGaInstance() {
		return mGa;
	}

	/**
	 * Compares the Gradle build type with "amazon", ignoring case; with BUILD_TYPE "release" this
	 * is false.
	 */
	public boolean isAmazonBuild(){
		return "amazon".equalsIgnoreCase(BuildConfig.BUILD_TYPE);
	}
}
