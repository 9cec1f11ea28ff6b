/*
 * Runs on a background thread. It sends the device name, OS version, app version and SIM code as
 * URL-encoded query parameters to DEFAULT_SESSION_URL. On a 200 reply it saves the reply's
 * version_code through Settings and records the session in AppProfile. The returned response
 * carries only the HTTP code, and any exception turns it into 400.
 */
package com.dalsanex.boxtop.loaders;

import android.os.AsyncTask;
import android.os.Bundle;

import com.github.kevinsawicki.http.HttpRequest;
import com.dalsanex.boxtop.helpers.AppProfile;
import com.dalsanex.boxtop.helpers.Settings;
import com.dalsanex.boxtop.utils.Constants;
import com.dalsanex.boxtop.utils.DeviceUtils;
import com.dalsanex.boxtop.utils.Logger;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Reports the device and app to the session server. The reply, {"version_code": n}, is the latest
 * version; only a 200 with that reply records the session and the server version.
 */
public class CreateSessionTask extends AsyncTask<Bundle, Void, LoaderResponse> {

	private static final String TAG = "CreateSessionTask";

	@Override
	protected LoaderResponse doInBackground(Bundle... params) {
		LoaderResponse res = new LoaderResponse();

		try {
			String url = Constants.DEFAULT_SESSION_URL
					+ "?device=" + URLEncoder.encode(DeviceUtils.getDeviceName(), "UTF-8")
					+ "&os=" + URLEncoder.encode(DeviceUtils.getOSVersion(), "UTF-8")
					+ "&version=" + URLEncoder.encode(DeviceUtils.getApplicationVersion(), "UTF-8")
					+ "&sim=" + URLEncoder.encode(DeviceUtils.getSimCode(), "UTF-8");
			Logger.d(TAG, url);

			HttpRequest r = HttpRequest.get(url);
			// The code is kept for non-200 replies too; their body is then ignored.
			res.setHttpCode(r.code());
			if (r.ok()) {
				// A body without an int version_code throws here, so neither record is written and
				// the code changes from 200 to 400.
				int versionCode = new JSONObject(r.body()).getInt("version_code");
				AppProfile.getInstance().setLastCreateSession();
				Settings.getInstance().setServerVersion(versionCode);
			}
		} catch (Exception e) {
			// Encoding, network and JSON failures all land here and overwrite any code already
			// set.
			res.setHttpCode(HttpURLConnection.HTTP_BAD_REQUEST);
			Logger.d(TAG, e.toString());
		}

		return res;
	}
}
