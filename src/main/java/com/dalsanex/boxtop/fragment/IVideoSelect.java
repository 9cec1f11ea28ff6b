package com.dalsanex.boxtop.fragment;

import com.dalsanex.boxtop.model.BaseVideo;

import java.util.List;

/**
 * The host activity of FragmentSearch must implement this, or attaching fails.
 */
public interface IVideoSelect {

	/**
	 * Called when the video at the given position of the list is selected
	 */
	void onVideoSelectedWithList(int position, List<BaseVideo> list);

	void closeSearchAndKeyboard();

}
