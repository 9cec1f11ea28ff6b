/*
 * Turns a feed object into BaseVideo items through parse, reading the artist, the title and an
 * image label from each element of its entry array; the other two contract methods return null.
 */
package com.dalsanex.boxtop.loaders.parsers;

import com.dalsanex.boxtop.model.BaseVideo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ITunesListParser extends ApiBaseJSONParser implements IJsonParser {

	@Override
	public List<BaseVideo> parse(JSONObject result) throws JSONException {
		return parseArray(result, "entry", new ItemParser<BaseVideo>() {

			@Override
			public BaseVideo parse(Object obj) throws JSONException {
				return parser((JSONObject) obj);
			}

			private BaseVideo parser(JSONObject obj) throws JSONException {
				// A missing im:artist or im:name key throws JSONException, which aborts the whole
				// list rather than skipping one item.
				String artist = obj.getJSONObject("im:artist").getString("label");
				String title = obj.getJSONObject("im:name").getString("label");
				String imageUrl = null;

				JSONArray imageArray = obj.getJSONArray("im:image");
				// Every pass overwrites imageUrl, so the label of the last image entry wins, and
				// an empty array leaves it null.
				for (int i = 0; i < imageArray.length(); i++) {
					imageUrl = imageArray.getJSONObject(i).getString("label");
				}

				return new BaseVideo(title, artist, null, null, imageUrl, null, null);
			}
		});
	}

	@Override
	public Object parseError(JSONObject result) throws JSONException {
		return null;
	}

	@Override
	public ArrayList<BaseVideo> parseArray(JSONObject result) throws JSONException {
		return null;
	}
}
