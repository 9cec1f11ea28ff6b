/*
 * Mutable playlist row holding an id and a title. The no-argument constructor leaves the id at 0
 * and the title null for the setters to fill.
 */
package com.dalsanex.boxtop.model;

/**
 * A row of the playlist table. Id -1 marks the "new playlist" row of the playlist chooser.
 */
public class Playlist {

	private int mId;
	private String mTitle;

	public Playlist() {
	}

	public Playlist(int id, String title) {
		mId = id;
		mTitle = title;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}
}
