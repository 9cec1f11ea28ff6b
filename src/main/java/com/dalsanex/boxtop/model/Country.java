/*
 * Immutable pair of a country's display name and its code, both set once by the constructor.
 */
package com.dalsanex.boxtop.model;

/**
 * A country of the chart list: its display name and its code, e.g. "USA" and "us".
 */
public class Country {

	private final String mName;
	private final String mCode;

	public Country(String name, String code) {
		mName = name;
		mCode = code;
	}

	public String getName() {
		return mName;
	}

	public String getCode() {
		return mCode;
	}
}
