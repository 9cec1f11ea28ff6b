package com.dalsanex.boxtop.model;

import android.util.Xml;

/**
 * Holds one lyrics site's lookup settings. Most fields are public and assigned directly; only
 * searchUrl and croppingRegex go through accessors.
 */
public class LyricsSite {
	public String resultLinkBeggining;
	public String checkAgainstRequestRegex;
	public String regexToRemoveFromLyrics;
	public String[] noResultStrings;
	/**
	 * Both HTML flags stay false unless a caller sets them.
	 */
	public boolean lyricsShouldBeHTMLDecoded = false;
	public boolean lyricsHTMLEncodingLacksEndingCharacters = false;
	/**
	 * Number identifying the encoding wanted for the final lyrics output.
	 */
	public int m_EncodingNumber = 0;
	public Xml.Encoding forceHttpRequestEncoding = null; // forced encoding for the complete web page request
	public Xml.Encoding forceLyricsStringEncoding = null; // forced encoding used when converting the lyrics to a String
	public String StringToReplaceWithBr = null; // when not null, replaced by <br> in the lyrics
	private String searchUrl;
	private String[] croppingRegex;

	/**
	 * The arrays are stored as passed, so later changes by the caller show up here.
	 */
	public LyricsSite(String searchUrl, String regexToRemoveFromLyrics, String[] noResultStrings, String[] croppingRegex) {
		super();
		setSearchUrl(searchUrl);
		this.noResultStrings = noResultStrings;
		this.regexToRemoveFromLyrics = regexToRemoveFromLyrics;
		setCroppingRegex(croppingRegex);
	}

	public void Print() {
	}

	public String getSearchUrl() {
		return searchUrl;
	}

	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}

	public String[] getCroppingRegex() {
		return croppingRegex;
	}

	public void setCroppingRegex(String[] croppingRegex) {
		this.croppingRegex = croppingRegex;
	}

}
