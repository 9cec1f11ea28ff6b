/*
 * Contract for a playback service over a list of videos. play receives the whole list and a start
 * position, together with an IActivityCallback and a SurfaceView. The other methods control
 * playback, query it, and get or set the display.
 */
package com.dalsanex.boxtop.core;

import android.view.SurfaceView;

import com.dalsanex.boxtop.IActivityCallback;
import com.dalsanex.boxtop.model.BaseVideo;

import java.util.ArrayList;

public interface ICoreService {

	public boolean isPreapering();

	public void play(ArrayList<BaseVideo> videos, int position, IActivityCallback callback, SurfaceView view);

	public void pause();

	public void resume();

	public void stop();

	public boolean isPlaying();

	public void setDisplay(SurfaceView display);

	public void seekTo(int progress);
	
	public int getCurrentPosition();

	public int getDuration();

    public double getVideoRatio();

	public boolean isPause();

    public void changeCalback(IActivityCallback callback);

	public void next();

	public void prev();


    public SurfaceView getSurfaceView();

    public boolean startCacheVideo();

    float getVideoWidth();

    float getVideoHeight();

    void stopForground();

    boolean isRetry();
}
