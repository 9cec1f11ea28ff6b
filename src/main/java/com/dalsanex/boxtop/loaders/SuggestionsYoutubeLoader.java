/*
 * Fetches search-completion suggestions for a partial query from Google's suggest service, limited
 * to YouTube, and parses the toolbar XML reply into a list of strings. The body is read as a
 * string, encoded back to UTF-8 bytes and parsed into a DOM. Each CompleteSuggestion element adds
 * the value of the first attribute of its first child.
 */
package com.dalsanex.boxtop.loaders;

import android.content.Context;
import android.net.Uri;

import com.dalsanex.boxtop.utils.Logger;
import com.squareup.okhttp.OkHttpClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SuggestionsYoutubeLoader extends BaseAsyncTaskLoader {

	private static final String URL_YOUTUBE_SUGGESTIONS = "http://suggestqueries.google.com/complete/search?ds=yt&output=toolbar&q=%s";

	public static final String PARAM_YOUTUBE = "youtube";

	private static final String TAG = "Top100YoutubeLoader";

	private final String mQuery;

	public SuggestionsYoutubeLoader(Context context, String query) {
		super(context);

		mQuery = query;
	}

	@Override
	public LoaderResponse loadInBackground() {

		String url = String.format(URL_YOUTUBE_SUGGESTIONS, Uri.encode(mQuery));
		ArrayList<String> list = new ArrayList<String>();
		LoaderResponse res = new LoaderResponse();

		try {
			final OkHttpClient client = new OkHttpClient();

			Logger.d(TAG, "formatted:" + url);

			final String xml = getString(client, url);
			Logger.d(TAG, xml);

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not expand entities from the remote document
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputStream stream = new ByteArrayInputStream(xml.getBytes("UTF8"));
			Document dom = db.parse(stream);

			//get a nodelist of  elements
			NodeList suggestionNodes = dom.getElementsByTagName("CompleteSuggestion");

			//loop through the elements
			for( int j = 0 ; j < suggestionNodes.getLength() ; j++ ) {
				Node suggestionNode = suggestionNodes.item(j);
				// Each CompleteSuggestion is expected to have a child with at least one attribute.
				// If one does not, the exception ends the loop, the suggestions gathered so far
				// stay in the list and the code becomes HTTP_BAD_REQUEST.
				list.add(suggestionNode.getChildNodes()
						.item(0).getAttributes()
						.item(0).getNodeValue());
			}			
			res.setHttpCode(HttpURLConnection.HTTP_OK);

		}
		catch (Exception e) {
			res.setHttpCode(HttpURLConnection.HTTP_BAD_REQUEST);
			Logger.d(getClass().toString(), e.toString());
		}

		// The list is set even on failure, so the data is never null, though it may be partial or
		// empty.
		res.setData(list);
		return res;
	}

	/**
	 * Quotes characters illegal in a URI by rebuilding the URL through the multi-argument URI
	 * constructor. Returns the input as is when parsing fails.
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
