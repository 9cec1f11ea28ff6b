/*
 * Looks up YouTube videos for a chart entry by searching the GData feed with the entry's artist
 * and title, ordered by relevance and limited to 10 results. The feed is converted into BaseVideo
 * items with YoutubeItemParser. Failures leave an empty list with HTTP_BAD_REQUEST, and all
 * logging is at verbose level.
 */
package com.dalsanex.boxtop.loaders;

import android.content.Context;
import android.net.Uri;

import com.dalsanex.boxtop.loaders.parsers.YoutubeItemParser;
import com.dalsanex.boxtop.model.BaseVideo;
import com.dalsanex.boxtop.utils.Logger;
import com.squareup.okhttp.OkHttpClient;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class Top100YoutubeLoader extends BaseAsyncTaskLoader {
	
	private static final String URL_YOUTUBE_RELEVANCE = "http://gdata.youtube.com/feeds/api/videos?alt=json&q=%s&orderby=relevance&max-results=10";
	
	public static final String PARAM_YOUTUBE = "youtube";
	
	private static final String TAG = "Top100YoutubeLoader";
	
	private final BaseVideo mBaseVideo;
	
	public Top100YoutubeLoader(Context context, BaseVideo BaseVideo) {
		super(context);
		
		mBaseVideo = BaseVideo;
	}
	
	@Override
	public LoaderResponse loadInBackground() {
		
		String search = mBaseVideo.getArtist() + " - " + mBaseVideo.getTitle();
		try {
			// Drops the text from the first '[' through the last ']', e.g. Artist - Song [Official
			// Video] becomes "Artist - Song ". With no '[' the substring call throws and the
			// search stays unchanged.
			search = search.substring(0, search.indexOf('[')) + search.substring(search.lastIndexOf(']') + 1, search.length());
		} catch (Exception e) {
		}		
		
		String url = String.format(URL_YOUTUBE_RELEVANCE, Uri.encode(search));
		ArrayList<BaseVideo> list = new ArrayList<BaseVideo>();
		LoaderResponse res = new LoaderResponse();

		try {
			final OkHttpClient client = new OkHttpClient();

			Logger.v(TAG, "formatted:" + url);
		
			final JSONObject json = get(client, url);
			Logger.v(TAG, json.toString());

			JSONObject feed = json.getJSONObject("feed");
			YoutubeItemParser p = new YoutubeItemParser();
			list = p.parseArray(feed);
			res.setHttpCode(HttpURLConnection.HTTP_OK);

		}
		catch (Exception e) {
			res.setHttpCode(HttpURLConnection.HTTP_BAD_REQUEST);
			Logger.v(getClass().toString(), e.toString());
		}

		res.setData(list);
		return res;
	}

	/**
	 * Rebuilds the URL through the multi-argument URI constructor so characters illegal in a URI
	 * are quoted, e.g. a space becomes %20. On any parse failure the input is returned unchanged.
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
