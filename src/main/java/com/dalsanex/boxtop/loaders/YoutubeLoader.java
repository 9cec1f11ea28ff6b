/*
 * Resolves a URL for the given video with YoutubeParser.GetUrl, stores it on that same BaseVideo
 * and returns the object as the response data, so the caller's instance is changed.
 */
package com.dalsanex.boxtop.loaders;

import android.content.Context;

import com.dalsanex.boxtop.model.BaseVideo;
import com.dalsanex.boxtop.utils.Logger;
import com.dalsanex.boxtop.utils.YoutubeParser;

import java.net.HttpURLConnection;

public class YoutubeLoader extends BaseAsyncTaskLoader {

	public static final String PARAM_YOUTUBE = "youtube";
	
	private final BaseVideo mYoutubeVideo;
	
	public YoutubeLoader(Context context, BaseVideo youtubeVideo) {
		super(context);
		
		mYoutubeVideo = youtubeVideo;
	}

	@Override
	public LoaderResponse loadInBackground() {
		LoaderResponse res =  new LoaderResponse();
		
		try {
			String myurl = YoutubeParser.GetUrl(mYoutubeVideo);
			// HTTP_OK is set before setUrl. If anything after GetUrl throws, the catch overwrites
			// it with HTTP_BAD_REQUEST and no data is set.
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
