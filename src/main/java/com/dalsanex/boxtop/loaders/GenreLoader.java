/*
 * Fetches the iTunes top-100 songs feed for one genre, in the country held by
 * ManagerGenres.country_code, and turns its feed object into BaseVideo items through
 * ITunesListParser. The response always carries a list: the parsed one with HTTP_OK, or an empty
 * one with HTTP_BAD_REQUEST when the fetch, the JSON access or the parse throws.
 */
package com.dalsanex.boxtop.loaders;

import android.content.Context;

import com.dalsanex.boxtop.loaders.parsers.ITunesListParser;
import com.dalsanex.boxtop.manager.ManagerGenres;
import com.dalsanex.boxtop.model.BaseVideo;
import com.dalsanex.boxtop.model.Genre;
import com.dalsanex.boxtop.utils.Logger;
import com.squareup.okhttp.OkHttpClient;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class GenreLoader extends BaseAsyncTaskLoader {
	
	private static final String GENRE_URL = "http://itunes.apple.com/%s/rss/topsongs/limit=100/genre=%s/json?";
	private Genre mGenre;
	
	public GenreLoader(Context context, Genre genre) {
		super(context);
		
		mGenre = genre;
	}
	
	@Override
	public LoaderResponse loadInBackground() {
		LoaderResponse res = new LoaderResponse();
		ArrayList<BaseVideo> list = new ArrayList<BaseVideo>();

		// The first %s takes the country code and the second takes the genre id.
		String url = String.format(GENRE_URL, ManagerGenres.country_code, mGenre.getId());
		try {
			
			final OkHttpClient client = new OkHttpClient();
			final JSONObject json = get(client, url);

			JSONObject feed = json.getJSONObject("feed");
			ITunesListParser p = new ITunesListParser();
			list = (ArrayList<BaseVideo>) p.parse(feed);
			res.setHttpCode(HttpURLConnection.HTTP_OK);
			
		}
		catch (Exception e) {
			res.setHttpCode(HttpURLConnection.HTTP_BAD_REQUEST);
			Logger.d(getClass().toString(), e.toString());
		}

		res.setData(list);
		return res;
	}	
}
