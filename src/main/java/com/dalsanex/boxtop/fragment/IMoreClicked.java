/*
 * Callback for the more button of a video or playlist, given the tapped view as the anchor.
 */
package com.dalsanex.boxtop.fragment;

import android.view.View;

import com.dalsanex.boxtop.model.BaseVideo;
import com.dalsanex.boxtop.model.Playlist;

public interface IMoreClicked {

	void onVideoMoreClicked(View anchor, BaseVideo video);

	void onPlaylistMoreClicked(View anchor, Playlist playlist);

}
