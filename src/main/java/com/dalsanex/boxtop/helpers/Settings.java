/*
 * Holds in-memory runtime state in one lazily created instance: whether session creation has
 * finished and the latest version code reported by the server. It also checks the installed
 * version and the stored session time against limits.
 */
package com.dalsanex.boxtop.helpers;

import android.content.pm.PackageInfo;

import com.dalsanex.boxtop.BoxTop100App;
import com.dalsanex.boxtop.utils.Constants;

public class Settings {

	private static Settings _instance;
	private boolean isCreateSessionFinished;

	/**
	 * Zero until setServerVersion is called, so no update is reported before then.
	 */
	private int serverVersion;

	public static Settings getInstance() {
		if (_instance == null)
			_instance = new Settings();
		return _instance;
	}

	public Settings() {
	}

	public boolean isCreateSessionFinished() {
		return isCreateSessionFinished;
	}

	public void setCreateSessionFinished(boolean isCreateSessionFinished) {
		this.isCreateSessionFinished = isCreateSessionFinished;
	}

	public void setServerVersion(int version_code) {
		this.serverVersion = version_code;
	}

	public boolean isUpdateAvailable() {
		boolean isAvalable = false;
		try {
			PackageInfo pInfo = BoxTop100App.getContext().getPackageManager().getPackageInfo(BoxTop100App.getContext().getPackageName(), 0);
			int versionCode = pInfo.versionCode;
			// An update is reported only when the server's code is strictly greater than the
			// installed versionCode. If reading the package info fails, the answer stays false.
			if (serverVersion > versionCode)
				isAvalable = true;
		} catch (Exception e) {
		}
		return isAvalable;
	}
	
	// a new session is due once a day
	public boolean isCreateSession(){
		// With no session ever recorded, the stored 0 makes this true.
		return System.currentTimeMillis() - AppProfile.getInstance().getLastCreateSession() > Constants.MIN_TIME_CREATE_SESSION;
	}
}
