/*
 * Contract for a player that handles one video at a time: play takes a single BaseVideo, unlike
 * ICoreService.play with its list. VideoPlayerImp implements it over MediaPlayer.
 */
package com.dalsanex.boxtop.core.player;

import android.view.SurfaceView;

import com.dalsanex.boxtop.model.BaseVideo;

public interface IBasePlayer {
	public void play(BaseVideo baseVideo);

	public void pause();

	public void resume();

	public void setDisplay(SurfaceView display);

	public void stop();

	public boolean isPlaying();

	public void setVolume(float volume);

	public boolean isPreapering();

	public void seekTo(int i);

	public int getCurrentPosition();

	public int getDuration();

    public double getVideoRatio();

    public float getVideoWidth();

    public float getVideoHeight();
}
