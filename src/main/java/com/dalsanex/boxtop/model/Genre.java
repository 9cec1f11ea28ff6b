/*
 * Immutable pair of a genre id and a title; the constructor's name argument becomes the title.
 */
package com.dalsanex.boxtop.model;

/**
 * A chart genre: the id the chart feed takes and the name shown.
 */
public class Genre {

	private final String mId;
	private final String mTitle;

	public Genre(String id, String name) {
		mId = id;
		mTitle = name;
	}

	public String getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}
}
