/*
 * AsyncTask form of YoutubeLoader. It reads a BaseVideo parcelable from the first Bundle under
 * PARAM_YOUTUBE, resolves its URL with YoutubeParser.GetUrl, sets the URL on the video and returns
 * the video as data.
 */
package com.dalsanex.boxtop.loaders;

import android.os.AsyncTask;
import android.os.Bundle;

import com.dalsanex.boxtop.model.BaseVideo;
import com.dalsanex.boxtop.utils.Logger;
import com.dalsanex.boxtop.utils.YoutubeParser;

import java.net.HttpURLConnection;

public class YoutubeUrlTask extends AsyncTask<Bundle, Void, LoaderResponse> {

	public static final String PARAM_YOUTUBE = "youtube";

	private BaseVideo mYoutubeVideo;

	@Override
	public LoaderResponse doInBackground(Bundle... params) {
		LoaderResponse res =  new LoaderResponse();

		try {
			// A missing Bundle or key throws inside the try, because setUrl on a null video
			// throws. The result is then HTTP_BAD_REQUEST without data.
			mYoutubeVideo = params[0].getParcelable(PARAM_YOUTUBE);
			String myurl = YoutubeParser.GetUrl(mYoutubeVideo);
			res.setHttpCode(HttpURLConnection.HTTP_OK);
			mYoutubeVideo.setUrl(myurl);
			res.setData(mYoutubeVideo);
		}
		catch (Exception e) {
			res.setHttpCode(HttpURLConnection.HTTP_BAD_REQUEST);
			Logger.v("YoutubeLoader", "loadInBackground exception");
		}

		return res;
	}
}
