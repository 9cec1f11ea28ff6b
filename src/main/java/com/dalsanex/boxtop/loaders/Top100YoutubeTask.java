/*
 * Runs Top100YoutubeLoader's loadInBackground on an AsyncTask thread instead of under a
 * LoaderManager. The loader is built with the application context and the video read from the
 * first bundle.
 */
package com.dalsanex.boxtop.loaders;

import android.os.AsyncTask;
import android.os.Bundle;

import com.dalsanex.boxtop.BoxTop100App;
import com.dalsanex.boxtop.model.BaseVideo;

/**
 * Task form of Top100YoutubeLoader: runs the loader's search for the video under PARAM_VIDEO.
 */
public class Top100YoutubeTask extends AsyncTask<Bundle, Void, LoaderResponse> {

	public static final String PARAM_VIDEO = "video";

	@Override
	public LoaderResponse doInBackground(Bundle... params) {
		// Only params[0] is read; executing with no bundle throws ArrayIndexOutOfBoundsException.
		BaseVideo video = params[0].getParcelable(PARAM_VIDEO);
		return new Top100YoutubeLoader(BoxTop100App.getContext(), video).loadInBackground();
	}
}
