/*
 * Stand-in for the Google Analytics v3 library, which no package registry serves. The stand-in
 * has no log of its own, so the level is accepted and not used.
 */
package com.google.analytics.tracking.android;

public class Logger {

	/**
	 * Only INFO here; the library also has VERBOSE, WARNING and ERROR.
	 */
	public enum LogLevel {
		INFO
	}

	public void setLogLevel(LogLevel level) {
	}
}
