/*
 * Lets the video player report its lifecycle to the hosting activity: start, pause, completion,
 * track changes within a playlist, retries, errors, preparation and UI refreshes for the current
 * track.
 */
package com.dalsanex.boxtop;

import com.dalsanex.boxtop.model.BaseVideo;

import java.util.ArrayList;

public interface IActivityCallback {

	public void onPlayerStarted();

	/*
	 * Player paused
	 */
	public void onPlayerPaused();

	/*
	 * Completion track
	 */
	public void onPlayerComplete();

	/*
	 * Show previous track
	 */
	public void onPlayerPrev(ArrayList<BaseVideo> videofiles, int index);

	/*
	 * Show next track
	 */
	public void onPlayerNext(ArrayList<BaseVideo> videofiles, int index);

	/*
	 * Retry reset and replay track. No changes at the playlist
	 */
	public void onPlayerRetry(int numberOfRetry);
	
	/*
	 * Player error
	 */
	public void onPlayerError(int errorId);

	public void onPlayerUpdateUi(BaseVideo  uiTrack);

	/*
	 * Player preparing
	 */
	public void onPlayerPreapering();
}
