/*
 * Player events; VideoPlayerImp posts most of them through a Handler.
 */
package com.dalsanex.boxtop.core.player;

public interface IPlayerCallbacks {
	public void onPlayerError(int extra);

	public void onPlayerComplete();

	public void onPlayerStarted();

	public void onPlayerPause();

	public void onPlayerPreapering();
}
