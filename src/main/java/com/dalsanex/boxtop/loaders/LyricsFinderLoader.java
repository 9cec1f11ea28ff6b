/*
 * Finds lyrics for a track by searching Bing for its artist and title. It collects the http: links
 * on the result page and fetches them in order until one belongs to a known lyrics site and that
 * site's cropping regex matches the page. findLyricsWithTitle builds the query and fills
 * responsesURLs, ParseResponse walks that list, and siteOfURL maps each link to a LyricsSite from
 * mSites. For this reason loadInBackground must load mSites before the search.
 */
package com.dalsanex.boxtop.loaders;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import com.dalsanex.boxtop.manager.LyricsSitesManager;
import com.dalsanex.boxtop.model.BaseVideo;
import com.dalsanex.boxtop.model.LyricsSite;
import com.dalsanex.boxtop.utils.Logger;
import com.squareup.okhttp.OkHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class LyricsFinderLoader extends BaseAsyncTaskLoader {

	/**
	 * Candidate links from the latest search. The list is rebuilt on each findLyricsWithTitle call
	 * and read by ParseResponse.
	 */
	private ArrayList<String> responsesURLs;
	private final BaseVideo mTrackInfo;
	private String mLyricsHtml;
	
	public static final String PARAM_QUERY = "query";
	private static final String SearchUrl = "http://www.bing.com/search?q=";
	private ArrayList<LyricsSite> mSites;
	/**
	 * Pages of this many characters or fewer, counted after newline conversion, are skipped
	 * without trying any regex.
	 */
	private static final int MIN_LENGTH = 40;
	private static final String SiteRegexToRemove1 = "www.+?(com|net|org|co.il)/{0,1}";
	private static final String SiteRegexToRemove2 = "http://.+?(com|net|org|co.il)/{0,1}";
	
	
	public LyricsFinderLoader(Context context, BaseVideo trackToFindLyricsFor) {
		super(context);
		
		mTrackInfo = trackToFindLyricsFor;
	}

	@Override
	public LoaderResponse loadInBackground() {
		
		final LoaderResponse res = new LoaderResponse();
		mSites = LyricsSitesManager.instance().GetSites();
		
		// When no lyrics are found, neither data nor an HTTP code is set on the response.
		mLyricsHtml = findLyricsWithTitle();
		if (!TextUtils.isEmpty(mLyricsHtml)) {
			res.setData(mLyricsHtml);
			res.setHttpCode(HttpURLConnection.HTTP_OK);
		}
		
		return res;
	}
	
	private String findLyricsWithTitle() {
		String result = null;

		responsesURLs = new ArrayList<String>();	
		String title = mTrackInfo.getArtist() + " - " + mTrackInfo.getTitle();
		
		try {
			title = title.replaceAll(SiteRegexToRemove1, "");
			title = title.replaceAll(SiteRegexToRemove2, "");
		} catch (Exception e) {
		}
	    
	    // Brackets and spaces stay unencoded so the stripping below can find them; spaces are then
	    // turned into + signs.
	    String currSearch = Uri.encode(title, " ()[]");
	    String search = SearchUrl + currSearch + " lyrics";
	    search = search.replace("_", " ").replace(" ", "+").trim().replace("&", "%26");
	    try {
	    	// Removes everything from the first '(' through the last ')', e.g.
	    	// q=Artist+-+Song+(Live)+lyrics becomes q=Artist+-+Song++lyrics. With no '(' the
	    	// substring call throws and the query stays as it was.
	    	search = search.substring(0, search.indexOf('(')) + search.substring(search.lastIndexOf(')') + 1, search.length());
		} catch (Exception e) {
		}
	    try {
	    	search = search.substring(0, search.indexOf('[')) + search.substring(search.lastIndexOf(']') + 1, search.length());
		} catch (Exception e) {
		}
	    
	    try {
	    	final OkHttpClient client = new OkHttpClient();
			URL url = new URL(search);
			String responseBody = get(url, client);

			if (!TextUtils.isEmpty(responseBody)) {
				Pattern pattern = Pattern.compile("(?i)<a href=\"(.+?)\"");
				Matcher matcher = pattern.matcher(responseBody);
				// Every href containing http: is kept in page order, which is the order
				// ParseResponse tries them in.
				while (matcher.find()) {
					String URL = matcher.group().replace("(?i)<a href=\"", "");
					URL = URL.replace("\"", "");
					if (URL.contains("http:")) {
                      responsesURLs.add(URL);
					}
				}

				if (responsesURLs.size() > 0) {
					result = ParseResponse();
				}
			}
		} catch (Exception e) {
			Logger.d(getClass().toString(), e.toString());
		}
	    
		return result;
	}

	private String ParseResponse() {
		String result = null;
		
		boolean didFindMatch = false;
		// The loop stops at the first link whose page yields a match; didFindMatch turns true only
		// inside the cropping loop.
		for (int i = 0; i < responsesURLs.size() && !didFindMatch; i++) {
			didFindMatch = false;
			String responseURL = responsesURLs.get(i);

			try {
				responseURL = responseURL.replace("&amp;", "&");
			} catch (Exception e) {
			}
			
			//skip youtube
			if (responseURL.startsWith("http://www.youtube")) {
				continue;
			}

			// search the site prefix
			LyricsSite chosenSite = siteOfURL(responseURL);

			// Links that match none of the known sites are skipped without being fetched.
			if ((responseURL == null)	|| (responseURL.equals("")) || (chosenSite == null))
				continue;
			
			result = null;
			
		    try {
		        if (responseURL.contains("http://")) {
		            responseURL = responseURL.substring(responseURL.lastIndexOf("http://"));
		        }

				HttpClient httpclient = new DefaultHttpClient();
			    HttpGet httpget = new HttpGet(responseURL);
			    HttpResponse response = httpclient.execute(httpget);
			    result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			    httpclient.getConnectionManager().shutdown();
			} catch (Exception e) {
				continue;
			}
		    
			result = result.replace("\r\n", "<br />");
			result = result.replace("\n", "<br />");			    
			
			if (!TextUtils.isEmpty(result) && (result.length() > MIN_LENGTH)) {
                // Regexes are tried in the site's order, and only the first match of the first
                // matching regex is kept.
                for (String chosenSiteRegex : chosenSite.getCroppingRegex()) {
                	if (didFindMatch) {
                		break;
                	}
                	
                	Pattern pattern = null;
					Matcher matcher = null;
					try {
						pattern = Pattern.compile(chosenSiteRegex);
						matcher = pattern.matcher(result);
                        if ((pattern == null) || (matcher == null)) {
                            continue;
                        }
					} catch (Exception e) {
						continue;
					}

					while (matcher.find()) { 
						if (didFindMatch) break;
						
						String lyrics = matcher.group();
		                // Html.fromHtml drops tags, decodes entities and turns <br> into newlines,
		                // so the replacements below turn those newlines back into <br /> tags.
		                lyrics = Html.fromHtml(lyrics).toString();
		                result = lyrics;
		                
		                try {
		                	result = result.replaceAll("/>", "");
						} catch (Exception e) {
						}
		                try {
		                	result = result.replaceAll("\r\n", "<br />");
						} catch (Exception e) {
						}
		                try {
		                	result = result.replaceAll("\n", "<br />");
						} catch (Exception e) {
						}
		                
						didFindMatch = true;
					}
				}
			}
		    
		    // Clears a fetched page that no regex matched, so a last link without a match returns
		    // null instead of raw HTML.
		    if (!didFindMatch) {
		    	result = null;
		    }
		}

		
		return result;
	}

	/**
	 * Returns the first site in mSites whose search URL appears anywhere in the link, so list
	 * order decides between overlapping sites. Returns null when the link is null or no site
	 * matches.
	 */
	private LyricsSite siteOfURL(String currURL) {
		// search the site prefix
		LyricsSite theSite = null;
		if (currURL != null) {
			for (LyricsSite site : mSites) {
				if (currURL.contains(site.getSearchUrl())) {
					theSite = site;
					break;
				}
			}
		}
		return theSite;
	}
	
	/**
	 * Rebuilds the URL through the multi-argument URI constructor, which quotes characters not
	 * allowed in a URI, e.g. a space in the path becomes %20. Any parse failure returns the input
	 * unchanged.
	 */
	public String encodeQueryUrl(String urlString) {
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
	
	/**
	 * Sends a desktop-browser User-Agent header and decodes the whole body with the platform
	 * default charset.
	 */
	public String get(URL url, OkHttpClient okhttpclient) throws IOException {
	    HttpURLConnection connection = okhttpclient.open(url);
	    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");

	    InputStream in = null;
	    try {
	        in = connection.getInputStream();
	        byte[] response = readFully(in);
	        return new String(response);
	    } finally {
	        if (in != null) {
	            in.close();
	        }
	    }
	}	
	
	@Override
	public byte[] readFully(InputStream in) throws IOException {
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    byte[] buffer = new byte[1024];
	    int count;
	    while ((count = in.read(buffer)) != -1) {
	        out.write(buffer, 0, count);
	    }
	    return out.toByteArray();
	}
}
