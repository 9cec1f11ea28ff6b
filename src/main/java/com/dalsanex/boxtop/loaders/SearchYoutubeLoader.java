/*
 * Runs a relevance-ordered search of the YouTube GData JSON feed for the given query, capped at 10
 * results. It converts the feed object into BaseVideo items with SearchYoutubeItemParser. Any
 * failure yields an empty list with HTTP_BAD_REQUEST, so the data is always a list and never null.
 */
package com.dalsanex.boxtop.loaders;

import android.content.Context;
import android.net.Uri;

import com.dalsanex.boxtop.loaders.parsers.SearchYoutubeItemParser;
import com.dalsanex.boxtop.model.BaseVideo;
import com.dalsanex.boxtop.utils.Logger;
import com.squareup.okhttp.OkHttpClient;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class SearchYoutubeLoader extends BaseAsyncTaskLoader {
	
	private static final String URL_YOUTUBE_RELEVANCE = "http://gdata.youtube.com/feeds/api/videos?alt=json&q=%s&orderby=relevance&max-results=10";
	
	public static final String PARAM_YOUTUBE = "youtube";
	
	private static final String TAG = "SearchYoutubeLoader";
	
	private final String mQuery;
	
	public SearchYoutubeLoader(Context context, String query) {
		super(context);
		
		mQuery = query;
	}
	
	@Override
	public LoaderResponse loadInBackground() {
		
	
		// Uri.encode percent-encodes the whole query, so spaces or & in it cannot split the query
		// string.
		String url = String.format(URL_YOUTUBE_RELEVANCE, Uri.encode(mQuery));
		ArrayList<BaseVideo> list = new ArrayList<BaseVideo>();
		LoaderResponse res = new LoaderResponse();

		try {
			final OkHttpClient client = new OkHttpClient();
			Logger.d(TAG, "formatted:" + url);
		
			final JSONObject json = get(client, url);
			Logger.d(TAG, json.toString());

			JSONObject feed = json.getJSONObject("feed");
			SearchYoutubeItemParser p = new SearchYoutubeItemParser();
			list = p.parseArray(feed);
			res.setHttpCode(HttpURLConnection.HTTP_OK);

		}
		catch (Exception e) {
			res.setHttpCode(HttpURLConnection.HTTP_BAD_REQUEST);
			Logger.d(getClass().toString(), e.toString());
		}

		res.setData(list);
		return res;
	}

	/**
	 * Passes the URL's parts through the multi-argument URI constructor, which quotes characters
	 * illegal in a URI. Returns the input unchanged if it fails to parse.
	 */
	public static String encodeQueryUrl(String urlString) {
		try {
			URL url = new URL(urlString);
			
			URI temp = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
			url = temp.toURL();
			urlString = url.toString();
		}
		catch (Exception e) {
		}
			
		return urlString;
	}
}
