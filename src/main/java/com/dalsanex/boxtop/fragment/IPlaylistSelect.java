/*
 * Callback reporting a chosen playlist together with the video it was chosen for.
 */
package com.dalsanex.boxtop.fragment;

import com.dalsanex.boxtop.model.BaseVideo;
import com.dalsanex.boxtop.model.Playlist;

public interface IPlaylistSelect {

	void onPlaylistSelected(BaseVideo video, Playlist playlist);

}
