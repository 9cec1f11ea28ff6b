/*
 * Caches the last LoaderResponse. Restarting the loader hands that response over at once and loads
 * again only when nothing is cached or content has changed. Subclasses supply loadInBackground.
 * For that background work the class offers blocking HTTP helpers: getString opens the URL through
 * an OkHttpClient and reads the whole body as UTF-8, and get parses that body as a JSON object.
 */
package com.dalsanex.boxtop.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.squareup.okhttp.OkHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads when started and keeps the last result, which a restart delivers again without loading.
 */
public abstract class BaseAsyncTaskLoader extends AsyncTaskLoader<LoaderResponse> {

	private LoaderResponse mResponse;

	public BaseAsyncTaskLoader(Context context) {
		super(context);
	}

	@Override
	public void deliverResult(LoaderResponse response) {
		// Stored even while stopped, so the next onStartLoading can deliver it without loading.
		mResponse = response;
		if (isStarted()) {
			super.deliverResult(response);
		}
	}

	@Override
	protected void onStartLoading() {
		if (mResponse != null) {
			deliverResult(mResponse);
		}
		// takeContentChanged also clears the flag, so one change causes one reload.
		if (takeContentChanged() || mResponse == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		onStopLoading();
		// Dropping the cache makes the next start load afresh.
		mResponse = null;
	}

	public JSONObject get(OkHttpClient client, String url) throws IOException, JSONException {
		return new JSONObject(getString(client, url));
	}

	public String getString(OkHttpClient client, String url) throws IOException {
		HttpURLConnection connection = client.open(new URL(url));
		InputStream in = null;
		try {
			in = connection.getInputStream();
			return new String(readFully(in), "UTF-8");
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	public byte[] readFully(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		// read returns -1 at end of stream, and a read can return fewer than 1024 bytes, so only
		// count bytes are copied each time.
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}
}
