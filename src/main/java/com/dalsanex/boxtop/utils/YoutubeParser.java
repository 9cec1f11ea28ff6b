/*
 * Asks the YouTube get_video_info endpoint about one video and turns one entry of the returned
 * stream map into a direct stream URL. GetUrl builds the query through getUri, sends a GET with a
 * fixed browser User-Agent and a cookie store of its own, reads the body through
 * getStringFromInputStream and parses it as URL-encoded pairs. From the url_encoded_fmt_stream_map
 * value it takes the first comma-separated entry containing both "mp4" and "medium", or failing
 * that the first containing "mp4". It strips the type, quality, fallback_host and itag parameters,
 * appends a signature and decodes the result. The class holds only constants, so every call starts
 * from fresh state.
 */
package com.dalsanex.boxtop.utils;

import com.dalsanex.boxtop.model.BaseVideo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class YoutubeParser {
	/**
	 * Splits the stream map value into one parameter string per format entry.
	 */
	private static final Pattern commaPattern = Pattern.compile(",");
	private static final String USER_AGENT = "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US; rv:1.9.2.13)" +
	" Gecko/20101203 Firefox/3.6.13";
	/**
	 * Together with host, fixes every request made by getUri to this host over plain HTTP.
	 */
	private static final String scheme = "http";
	private static final String host = "www.youtube.com";
	
	/**
	 * Returns the decoded URL, or null when the request fails, the status is not 200, the body is
	 * empty, no entry contains "mp4", or any exception is thrown before a URL is built.
	 */
	public static String GetUrl(BaseVideo youtubeVideo){
		
		String myurl = null;
		try {
			
			// Sent only as the fmt query parameter; the parsing below does not read it.
			int format = 18;
			String encoding = "UTF-8";
			
			// getUri encodes these pairs as UTF-8 in list order, so video_id comes first in the
			// query string.
			List<NameValuePair> qparams = new ArrayList<NameValuePair>();
			
			qparams.add(new BasicNameValuePair("video_id", youtubeVideo.getVideoId()));
			qparams.add(new BasicNameValuePair("fmt", format+""));
			qparams.add(new BasicNameValuePair("el", "v"));
			qparams.add(new BasicNameValuePair("ps", "default"));
			qparams.add(new BasicNameValuePair("eurl",""));
			qparams.add(new BasicNameValuePair("gl", "US"));
			qparams.add(new BasicNameValuePair("hl", "en"));
			
			URI uri = getUri("get_video_info", qparams);
			// The cookie store is bound to this context alone, so cookies set by the response live
			// only for this call.
			BasicCookieStore cookieStore = new BasicCookieStore();
			HttpContext localContext = new BasicHttpContext();
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			// A new client is made per call, and its connection manager is shut down once the
			// response has been handled.
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(uri);
			httpget.setHeader("User-Agent", USER_AGENT);
			HttpResponse response = httpclient.execute(httpget, localContext);
			HttpEntity entity = response.getEntity();

			// A bodyless or non-200 response skips all parsing and leaves myurl null.
			if (entity != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
			    // The response is a URL-encoded parameter list
			    InputStream instream = entity.getContent();
			    // Reads the whole body as UTF-8 and closes the stream before parsing starts.
			    String videoInfo = getStringFromInputStream(encoding, instream);
			    
			    if(videoInfo != null && videoInfo.length() > 0)
			    {
			    	List <NameValuePair> infoMap = new ArrayList<NameValuePair>();
				    // Fills infoMap with decoded name/value pairs, so the stream map value arrives
				    // decoded once while its inner entries still carry their own encoding.
				    URLEncodedUtils.parse(infoMap, new Scanner(videoInfo), encoding);
				    
				    for (NameValuePair pair : infoMap)
				    {
				        String key = pair.getName();
				        String val = pair.getValue();
				      
				        // Only this key is handled; every other pair passes through to the check
				        // at the bottom of the loop.
				        if(key.equals("url_encoded_fmt_stream_map")){

				        	String[] urls = commaPattern.split(val);
				        	for (String url : urls) {
				        		
				        		// First pass: the substring tests match anywhere in the entry, not
				        		// only in a particular parameter.
				        		if(url.contains("mp4") && url.contains("medium")){
									
					        		// Text between "url=" and the first later "&sig";
					        		// substringBetween gives null when either marker is missing,
					        		// which sends the entry to the else branch.
					        		String server = StringUtils.substringBetween(url, "url=", "&sig");
					        		if(server != null){
					        			
					        			// "@@@" marks the end of the URL while parameters are stripped out
					        			server += "&@@@";
					        			
					        			// Each lookup reads up to the next "&", and the appended
					        			// "&@@@" supplies that "&" for a parameter at the end;
					        			// here type must be preceded by "&".
					        			String type =  StringUtils.substringBetween(server, "&type=", "&");
					        			String quality =  StringUtils.substringBetween(server, "quality=", "&");
					        			String fallback_host =  StringUtils.substringBetween(server, "fallback_host=", "&");
					        			String itag =  StringUtils.substringBetween(server, "itag=", "&");

					        			if(type != null) {
					        				// replace removes every occurrence of the value, then
					        				// the key name is removed, leaving a run of "&" that
					        				// is collapsed later, e.g. "a=1&type=video/mp4&@@@"
					        				// becomes "a=1&type=&@@@" and then "a=1&&@@@".
					        				server = server.replace(type, "");
					        				server = server.replace("type=", "");

					        				// If the removals took the "&" before the marker, it
					        				// is put back so later lookups still find a closing
					        				// "&" and the final strip sees "&@@@".
					        				if(!server.contains("&@@@")){
					        					server = server.replace("@@@", "&@@@");
					        				}
					        			}
					        			
					        			if(quality != null)
					        			{
					        				server = server.replace(quality, "");
					        				server = server.replace("quality=", "");
					        				
					        				if(!server.contains("&@@@")){
					        					server = server.replace("@@@", "&@@@");
					        				}
					        			}
					        			
					        			if(fallback_host != null)
					        			{
					        				server = server.replace(fallback_host, "");
					        				server = server.replace("fallback_host=", "");
					        				
					        				if(!server.contains("&@@@")){
					        					server = server.replace("@@@", "&@@@");
					        				}
					        			}
					        			
					        			if(itag != null)
					        			{
					        				// itag is removed as key and value together, unlike
					        				// type, quality and fallback_host.
					        				server = server.replace("itag=" + itag, "");
					        				
					        				if(!server.contains("&@@@")){
					        					server = server.replace("@@@", "&@@@");
					        				}
					        			}
					        			
					        			// A trailing "&" lets the sig lookup end even when sig is
					        			// the last parameter of the entry.
					        			url +="&";
					        			
					        			// The text between "&sig" and the next "&" keeps its
					        			// leading "=", e.g. "&sig=ABC&" gives "=ABC", which the
					        			// concatenation below turns into "&signature=ABC".
					        			String sig = StringUtils.substringBetween(url, "&sig", "&");
					        			
					        			// Drops the end marker in both of the forms the steps
					        			// above can leave.
					        			server = server.replace("&@@@", "");
					        			server = server.replace("@@@", "");
					        			
					        			myurl = server + "&" + "signature" + sig;
					        			
					        			// The charset is ISO-8859-1 (latin-1); decode also
					        			// turns "+" into spaces. One decode leaves doubly encoded
					        			// separators as %2F, %3F and %3D, which are turned by
					        			// hand, e.g. "%252F" to "%2F" to "/".
					        			myurl = URLDecoder.decode(myurl,"ISO-8859-1");
					        			myurl = myurl.replace("%2F", "/");
						            	myurl = myurl.replace("%3F", "?");
						            	myurl = myurl.replace("%3D", "=");
						            	myurl = myurl.replace("&&", "&");	
					        		}else{
					        			
					        			 // Takes everything after the first "url="; an entry
					        			 // without "url=" makes the index throw, and the outer
					        			 // catch then ends the whole call.
					        			 myurl = url.split("url=")[1];
										myurl += "&@@@";
						
				        			 // In this branch type is matched on "type=" without a leading
				        			 // "&".
				        			 String type =  StringUtils.substringBetween(myurl, "type=", "&");
						             String quality =  StringUtils.substringBetween(myurl, "quality=", "&");
						             String fallback_host =  StringUtils.substringBetween(myurl, "fallback_host=", "&");
						             String itag =  StringUtils.substringBetween(myurl, "itag=", "&");
						             
						             if(type != null) {
						            	 myurl = myurl.replace(type, "");
						            	 myurl = myurl.replace("type=", "");
						            	 
						            	 if(!myurl.contains("&@@@")) {
						            		 myurl = myurl.replace("@@@", "&@@@"); 
						            	 }
						             }
						             
						             if(quality != null) {
						            	 myurl = myurl.replace(quality, ""); 
						            	 myurl = myurl.replace("quality=", "");
						            	 
						            	 if(!myurl.contains("&@@@")) {
						            		 myurl = myurl.replace("@@@", "&@@@"); 
						            	 }
						             }
						             
						             if(fallback_host != null) {
						            	 myurl = myurl.replace(fallback_host, "");
						            	 myurl  = myurl.replace("fallback_host=", "");
						            	 
						            	 if(!myurl.contains("&@@@")) {
						            		 myurl = myurl.replace("@@@", "&@@@"); 
						            	 }
						             }
						             
						             if(itag != null) {
						            	 myurl = myurl.replace("itag="+itag, "");
						            	 // After the key-and-value removal, any remaining bare
						            	 // "itag=" is removed too.
						            	 myurl = myurl.replace("itag=", "");
						            	 
						            	 if(!myurl.contains("&@@@")) {
						            		 myurl = myurl.replace("@@@", "&@@@"); 
						            	 }
						             }
						             
						             myurl = myurl.replace("&@@@", "");
						             myurl = myurl.replace("@@@", "");
						             
					        			// Here sig is read after "sig=", so the key supplies its
					        			// own "="; no "&" is appended to url in this branch, so
					        			// the lookup only finds a sig that has another parameter
					        			// after it.
					        			myurl = myurl + "&" + "signature=" + StringUtils.substringBetween(url, "sig=", "&");
					        			
					        			// Same decoding as the other branch: one ISO-8859-1
					        			// decode, then separators still left as %2F, %3F or %3D
					        			// are turned by hand.
					        			myurl = URLDecoder.decode(myurl,"ISO-8859-1");
					        			myurl = myurl.replace("%2F", "/");
						            	myurl = myurl.replace("%3F", "?");
						            	myurl = myurl.replace("%3D", "=");
						            	myurl = myurl.replace("&&", "&");
					        		}
						            // Collapses runs of four, then three, then two "&" into one;
						            // each runs only when its run is present.
						            try{
					            		if(myurl.contains("&&&&"))
						            		myurl = myurl.replace("&&&&", "&");
							        }catch(Exception e){
							        	
							        }
							        try{
							        	if(myurl.contains("&&&"))
							        		myurl = myurl.replace("&&&", "&");
							        }catch(Exception e){
							        	
							        }
							        try{
							        	if(myurl.contains("&&"))
							        		myurl = myurl.replace("&&", "&");
							        	// Both this break and the one in the catch end the entry
							        	// loop, so only the first entry matching the test is ever
							        	// tried, whether or not it yields a usable URL.
							        	break;
							        }catch(Exception e){
							        	break;
							        }
				        		}
				        	}
				        	
					        // Second pass, reached only when the first pass set no URL: the same
					        // steps run on the first entry containing "mp4" of any quality.
					        if(myurl == null) {
					        	 for (String url : urls) {
					        		 if(url.contains("mp4")){
										
						        		// As in the first pass, a null here sends the entry to the
						        		// else branch below.
						        		String server = StringUtils.substringBetween(url, "url=", "&sig");
						        		if(server != null){
						        			
						        			server += "&@@@";
						        			
						        			String type =  StringUtils.substringBetween(server, "&type=", "&");
						        			String quality =  StringUtils.substringBetween(server, "quality=", "&");
						        			String fallback_host =  StringUtils.substringBetween(server, "fallback_host=", "&");
						        			String itag =  StringUtils.substringBetween(server, "itag=", "&");

						        			if(type != null) {
						        				server = server.replace(type, "");
						        				server = server.replace("type=", "");

						        				if(!server.contains("&@@@")){
						        					server = server.replace("@@@", "&@@@");
						        				}
						        			}
						        			
						        			if(quality != null)
						        			{
						        				server = server.replace(quality, "");
						        				server = server.replace("quality=", "");
						        				
						        				if(!server.contains("&@@@")){
						        					server = server.replace("@@@", "&@@@");
						        				}
						        			}
						        			
						        			if(fallback_host != null)
						        			{
						        				server = server.replace(fallback_host, "");
						        				server = server.replace("fallback_host=", "");
						        				
						        				if(!server.contains("&@@@")){
						        					server = server.replace("@@@", "&@@@");
						        				}
						        			}
						        			
						        			if(itag != null)
						        			{
						        				server = server.replace("itag=" + itag, "");
						        				
						        				if(!server.contains("&@@@")){
						        					server = server.replace("@@@", "&@@@");
						        				}
						        			}
						        			
						        			url +="&";
						        			
						        			String sig = StringUtils.substringBetween(url, "&sig", "&");
						        			
						        			server = server.replace("&@@@", "");
						        			server = server.replace("@@@", "");
						        			
						        			myurl = server + "&" + "signature" + sig;
						        			
						        			myurl = URLDecoder.decode(myurl,"ISO-8859-1");
						        			myurl = myurl.replace("%2F", "/");
							            	myurl = myurl.replace("%3F", "?");
							            	myurl = myurl.replace("%3D", "=");
							            	myurl = myurl.replace("&&", "&");	
						        		}else{
						        			
						        			 // Same as the first pass: an entry without "url="
						        			 // throws and ends the call through the outer catch.
						        			 myurl = url.split("url=")[1];
										myurl += "&@@@";
						        			 String type =  StringUtils.substringBetween(myurl, "type=", "&");
								             String quality =  StringUtils.substringBetween(myurl, "quality=", "&");
								             String fallback_host =  StringUtils.substringBetween(myurl, "fallback_host=", "&");
								             String itag =  StringUtils.substringBetween(myurl, "itag=", "&");
								             
								             if(type != null) {
								            	 myurl = myurl.replace(type, "");
								            	 myurl = myurl.replace("type=", "");
								            	 
								            	 if(!myurl.contains("&@@@")) {
								            		 myurl = myurl.replace("@@@", "&@@@"); 
								            	 }
								             }
								             
								             if(quality != null) {
								            	 myurl = myurl.replace(quality, ""); 
								            	 myurl = myurl.replace("quality=", "");
								            	 
								            	 if(!myurl.contains("&@@@")) {
								            		 myurl = myurl.replace("@@@", "&@@@"); 
								            	 }
								             }
								             
								             if(fallback_host != null) {
								            	 myurl = myurl.replace(fallback_host, "");
								            	 myurl = myurl.replace("fallback_host=", "");
								            	 
								            	 if(!myurl.contains("&@@@")) {
								            		 myurl = myurl.replace("@@@", "&@@@"); 
								            	 }
								             }
								             
								             if(itag != null) {
								            	 myurl = myurl.replace("itag=" + itag, "");
								            	 myurl = myurl.replace("itag=", "");
								            	 
								            	 if(!myurl.contains("&@@@")) {
								            		 myurl = myurl.replace("@@@", "&@@@"); 
								            	 }
								             }
								             
								             myurl = myurl.replace("&@@@", "");
								             myurl = myurl.replace("@@@", "");
								             
								             // Read after "sig=" and, as in the first pass's else
								             // branch, only found when an "&" follows it in the
								             // entry.
								             String sig = StringUtils.substringBetween(url, "sig=", "&");
								             myurl = myurl + "&" + "signature=" + sig;
								             
						        			myurl = URLDecoder.decode(myurl,"ISO-8859-1");
						        			myurl = myurl.replace("%2F", "/");
							            	myurl = myurl.replace("%3F", "?");
							            	myurl = myurl.replace("%3D", "=");
							            	myurl = myurl.replace("&&", "&");
						        		}
							            try{
						            		if(myurl.contains("&&&&"))
							            		myurl = myurl.replace("&&&&", "&");
								        }catch(Exception e){
								        	
								        }
								        try{
								        	if(myurl.contains("&&&"))
								        		myurl = myurl.replace("&&&", "&");
								        }catch(Exception e){
								        	
								        }
								        try{
								        	if(myurl.contains("&&"))
								        		myurl = myurl.replace("&&", "&");
								        	break;
								        }catch(Exception e){
								        	break;
								        }
					        		}
					        	 }
					        }
				      }
				 
				        // Once a URL has been built from the stream map, the remaining pairs are
				        // not examined.
				        if(myurl != null){
				        	 break;
				        }
				    }
			    }
			}
			// Releases the client's connections; reached on every path that throws no exception.
			httpclient.getConnectionManager().shutdown();
			
			 // Turns encoded commas back into ","; when myurl is still null this call throws, and
			 // the empty catch makes the method return null.
			 myurl = myurl.replace("%2C", ",");

		} catch (Exception e) { }
		
        return myurl;
		
   }
	
	/**
	 * Builds an http URI for the fixed host at "/" + path, with the default port (-1), the pairs
	 * encoded as UTF-8 for the query, and no fragment.
	 */
	private static URI getUri(String path, List <NameValuePair> qparams) throws URISyntaxException {
    	return URIUtils.createURI(scheme, host, -1, "/"+ path,
    			URLEncodedUtils.format(qparams, "UTF-8"), null);
    }
	 
	 /**
	  * Reads the stream to its end in chunks of up to 1024 chars decoded with the given charset;
	  * an unknown charset name throws UnsupportedEncodingException.
	  */
	 private static String getStringFromInputStream(String encoding, InputStream instream) throws 
	 UnsupportedEncodingException, IOException {
		 Writer writer = new StringWriter();
 
			char[] buffer = new char[1024];
			try {
		        Reader reader = new BufferedReader(
		                new InputStreamReader(instream, encoding));
		        int n;
		        while ((n = reader.read(buffer)) != -1) {
		            writer.write(buffer, 0, n);
		        }
		    } finally {
		        // Closes the stream even when decoding or reading fails; the reader wrapping it is
		        // not closed separately.
		        instream.close();
		    }
		    return writer.toString();
	}
}
