/*
 * Reads video feed JSON into BaseVideo objects. parse takes only the first entry, with its author
 * and video id. parseArray maps every entry, splits the artist and title out of the title text,
 * and adds a thumbnail URL, the view count and the duration.
 */
package com.dalsanex.boxtop.loaders.parsers;

import com.dalsanex.boxtop.model.BaseVideo;
import com.dalsanex.boxtop.utils.TimeUtils;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchYoutubeItemParser extends ApiBaseJSONParser implements IJsonParser {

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
		// substringBetween returns null unless both the watch-page prefix and the trailing feature
		// marker appear, so a link in any other form gives a null id.
		return StringUtils.substringBetween(i_Url, "http://www.youtube.com/watch?v=", "&feature=youtube_gdata");
	}

	@Override
	public Object parseError(JSONObject result) throws JSONException {
		return null;
	}

	@Override
	public ArrayList<BaseVideo> parseArray(JSONObject result) throws JSONException {

		// The cast holds because BaseParser.parseArray builds an ArrayList.
		return (ArrayList<BaseVideo>) parseArray(result, "entry", new ItemParser<BaseVideo>() {
			@Override
			public BaseVideo parse(Object obj) throws JSONException {

				JSONObject jObjItem = (JSONObject) obj;

				String titleStringWithArtist = jObjItem.getJSONObject("title").getString("$t");
				String artist = "";
				String title;
				// "Artist - Song" gives artist "Artist" and title "Song"; "A-B-C" keeps only "A"
				// and "B"; a title with no dash leaves the artist empty.
				String[] array = titleStringWithArtist.split("-");
				if (array != null && array.length > 1) {
					artist = array[0].trim();
					title = array[1].trim();
				} else {
					title = titleStringWithArtist;
				}

				String youtubeId = jObjItem.getJSONArray("link").getJSONObject(0).getString("href");
				youtubeId = getUrlID(youtubeId);
				// The id feeds only this thumbnail URL and is not passed to BaseVideo.
				String imageUrl = String.format("http://i.ytimg.com/vi/%s/3.jpg", youtubeId);

				String viewedCount = jObjItem.getJSONObject("yt$statistics").getString("viewCount");
				String duration = jObjItem.getJSONObject("media$group").getJSONObject("yt$duration").getString("seconds");
				// A non-integer seconds value makes parseInt throw NumberFormatException, which is
				// unchecked and propagates past the JSONException signature.
				duration = TimeUtils.convertFromSeconds(Integer.parseInt(duration));

				return new BaseVideo(title, artist, null, null, imageUrl, duration, viewedCount);
			}
		});
	}
}
