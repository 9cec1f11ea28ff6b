/*
 * Callback through which a host learns that a country was selected.
 */
package com.dalsanex.boxtop.fragment;

public interface ICountrySelect {

	void onCountrySelected();

}
