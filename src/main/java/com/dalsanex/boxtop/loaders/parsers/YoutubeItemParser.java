/*
 * Reads video feed JSON into BaseVideo objects holding the title, the author name and a video id
 * taken from the first link. parse handles only the first entry, while parseArray handles every
 * entry.
 */
package com.dalsanex.boxtop.loaders.parsers;

import com.dalsanex.boxtop.model.BaseVideo;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeItemParser extends ApiBaseJSONParser implements IJsonParser {

	@Override
	public BaseVideo parse(JSONObject data) throws JSONException {
		// Only the first entry is read; an empty or missing entry array throws JSONException.
		JSONObject jObjItem = data.getJSONArray("entry").getJSONObject(0);
		String title = jObjItem.getJSONObject("title").getString("$t");
		String artist = jObjItem.getJSONArray("author").getJSONObject(0).getJSONObject("name").getString("$t");

		String youtubeId = jObjItem.getJSONArray("link").getJSONObject(0).getString("href");
		youtubeId = getUrlID(youtubeId);

		return new BaseVideo(title, artist, youtubeId, null, null, null, null);
	}

	private String getUrlID(String i_Url) {
		// Yields null when the link lacks either the watch-page prefix or the feature suffix.
		return StringUtils.substringBetween(i_Url, "http://www.youtube.com/watch?v=", "&feature=youtube_gdata");
	}

	@Override
	public Object parseError(JSONObject result) throws JSONException {
		return null;
	}

	@Override
	public ArrayList<BaseVideo> parseArray(JSONObject result) throws JSONException {

		// The cast holds since BaseParser.parseArray returns an ArrayList; any entry missing its
		// title, author or link aborts the whole list with JSONException.
		return (ArrayList<BaseVideo>) parseArray(result, "entry", new ItemParser<BaseVideo>() {
			@Override
			public BaseVideo parse(Object obj) throws JSONException {

				JSONObject jObjItem = (JSONObject) obj;
				String title = jObjItem.getJSONObject("title").getString("$t");
				String artist = jObjItem.getJSONArray("author").getJSONObject(0).getJSONObject("name").getString("$t");

				String youtubeId = jObjItem.getJSONArray("link").getJSONObject(0).getString("href");
				youtubeId = getUrlID(youtubeId);

				return new BaseVideo(title, artist, youtubeId, null, null, null, null);
			}
		});
	}
}
