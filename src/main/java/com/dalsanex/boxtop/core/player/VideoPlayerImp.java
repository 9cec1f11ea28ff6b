/*
 * Wraps one Android MediaPlayer to play a single BaseVideo, from a local file when DeviceUtils
 * reports offline mode and from its URL otherwise, and reports progress to an IPlayerCallbacks.
 * play() builds a new player and prepares it asynchronously; onPrepared starts it and sizes the
 * service's surface view to the video's aspect ratio. Two flags, isPreapering and isPlaying,
 * mirror the state for callers; pause, stop, errors and completion clear them. Listener events
 * reach the callback through a Handler, so the callback runs on the thread that built this object.
 */
package com.dalsanex.boxtop.core.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dalsanex.boxtop.BoxTop100App;
import com.dalsanex.boxtop.core.CoreService;
import com.dalsanex.boxtop.model.BaseVideo;
import com.dalsanex.boxtop.utils.DeviceUtils;
import com.dalsanex.boxtop.utils.Logger;

import java.io.IOException;

public class VideoPlayerImp implements IBasePlayer, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener {

	/**
	 * Supplies the surface view used as the first display in play() and the view that
	 * setVideoRatio() resizes.
	 */
	private CoreService mCoreService; // reference to service, needed for
										// setDisplay
	private boolean isPreapering;
	private boolean isPlaying;
	private BaseVideo mBaseVideo;
    /**
     * Created on the constructing thread, so every posted callback runs on that thread's Looper.
     */
    private Handler mHandler;
    private IPlayerCallbacks callback;

    public VideoPlayerImp(CoreService service, IPlayerCallbacks callback) {
		mCoreService = service;
		isPreapering = false;
		isPlaying = false;
        mHandler = new Handler();
        this.callback = callback;
    }

	private MediaPlayer multiPlayer;

	private static final double version = 0.5;

	private static final String LOGTAG = "AACPlayerImpl ver. " + version;

	public void play(BaseVideo baseVideo) {
		try {
            mBaseVideo = baseVideo;
            // A fresh MediaPlayer on every call; stop(), or onError on -38, releases the current
            // one.
            multiPlayer = new MediaPlayer();
            // A null surface view leaves the new player without a display; setDisplay can attach
            // one later.
            multiPlayer.setDisplay(mCoreService.getSurfaceView() != null ? mCoreService.getSurfaceView().getHolder() : null);
            multiPlayer.setOnErrorListener(this);
            multiPlayer.setDataSource(DeviceUtils.isVideoOfflineMode(baseVideo) ? DeviceUtils.getVideoFromDirectory(baseVideo)
                    : baseVideo.getUrl());
            multiPlayer.prepareAsync();
            multiPlayer.setOnPreparedListener(this);
            multiPlayer.setOnCompletionListener(this);
            isPreapering = true;
            // isPlaying is already true during preparation, so isPlaying() reports true from
            // play() onward, before onPrepared.
            isPlaying = true;

            if(callback != null){
                callback.onPlayerPreapering();
            }

		} catch (Exception e) {
			// what is 0 here, so onError takes its non -38 branch: it clears the flags and posts
			// onPlayerError(222). Because this is a direct call, no onCompletion follows.
			onError(multiPlayer, 0, 222);
			e.printStackTrace();
		}

	}

	public void pause() {
        // Precondition for seekTo and the getters: play() has run and stop() has not, so
        // multiPlayer is set. Pause and resume also come after stop(), as on a transient focus
        // loss.
        if (multiPlayer != null && multiPlayer.isPlaying()) {
            multiPlayer.pause();
            isPlaying = false;
            isPreapering = false;

            // Unlike the other events, onPlayerPause is called directly on the caller's thread,
            // not posted.
            if(callback != null){
                callback.onPlayerPause();
            }
        }
	}

	public void resume() {
		// After stop() the video is played again from the start.
		if (multiPlayer == null) {
			play(mBaseVideo);
		} else if (!multiPlayer.isPlaying()) {
			// start() continues from the current position; unlike play(), it sends no callback.
			multiPlayer.start();
			isPreapering = false;
			isPlaying = true;
		}
	}

	public void setDisplay(SurfaceView display) {
		Logger.d(LOGTAG, "set display");
		if (multiPlayer != null) {
			if (display != null) {
                setVideoRatio();
                multiPlayer.setDisplay(display.getHolder());
			} else {
				multiPlayer.setDisplay(null);
			}
		}
	}

	public void stop() {
		internalStop();
	}

	private void internalStop() {
		if (multiPlayer != null) {
			// pause, setVolume and setDisplay test multiPlayer for null, so clearing it after
			// release makes them do nothing once stopped.
			multiPlayer.stop();
			multiPlayer.release();
			multiPlayer = null;
			isPlaying = false;
			isPreapering = false;
		}
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setVolume(float volume) {
		if (multiPlayer != null) {
			multiPlayer.setVolume(volume, volume);
		}
	}

	public boolean isPreapering() {
		return isPreapering;
	}

	public boolean onError(final MediaPlayer mp, int what, final int extra) {
		// -38: player used in an invalid state, which leaves it in the error state: play the video
		// again on a new player, and return true so that no onCompletion follows
		if (what == -38) {
			multiPlayer.release();
			play(mBaseVideo);
			return true;
		} else {
            isPlaying = false;
            isPreapering = false;

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onPlayerError(extra);
                    }

                }
            });
		}
		// For other errors, returning false makes MediaPlayer also call onCompletion, which clears
		// both flags and posts onPlayerComplete after onPlayerError.
		return false;
	}

	public void onPrepared(MediaPlayer mp) {
        // mp.start() runs right after preparation, so playback begins without a separate resume().
        isPlaying = true;
        isPreapering = false;
        // Placed after preparation because MediaPlayer only knows the video's width and height
        // once it is prepared.
        setVideoRatio();
		mp.start();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(callback != null){
                    callback.onPlayerStarted();
                }

            }
        });
	}

    /**
     * Makes the surface view span the screen width and sets its height from the video's
     * height/width ratio. For example, a 1280x720 video on a 1080-pixel-wide screen gives a ratio
     * of 0.5625 and a height of (int) 607.5 = 607. Does nothing when the service has no surface
     * view.
     */
    private void setVideoRatio() {
        if (mCoreService.getSurfaceView() != null) {
            int width = multiPlayer.getVideoWidth();
            int height = multiPlayer.getVideoHeight();
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) BoxTop100App.getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);

            int screenWidth = wm.getDefaultDisplay().getWidth();
            ViewGroup.LayoutParams lp = mCoreService.getSurfaceView().getLayoutParams();

            lp.width = screenWidth;
            float ratio = (float)height / (float)width;
            lp.height = (int)(screenWidth * ratio) ;
            mCoreService.getSurfaceView().setLayoutParams(lp);
        }
    }

    public void onCompletion(MediaPlayer mp) {
       isPlaying = false;
       isPreapering = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(callback != null){
                    callback.onPlayerComplete();
                }

            }
        });
	}

    /**
     * Sets the same state and posts the same event as onPrepared, but does not touch the
     * MediaPlayer.
     */
    public void playerStarted() {
        isPreapering = false;
        isPlaying = true;

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if(callback != null)
                    callback.onPlayerStarted();
            }
        });
    }

    /**
     * perf is not read; the method clears both flags and posts onPlayerComplete.
     */
    public void playerStopped(int perf) {
        isPlaying = false;
        isPreapering = false;

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if(callback != null)
                    callback.onPlayerComplete();
            }
        });
    }

    /**
     * Logs the throwable, clears both flags and posts onPlayerError: 2222 for an IOException, 3333
     * for anything else.
     */
    public void playerException(final Throwable t) {
        isPlaying = false;
        isPreapering = false;

        t.printStackTrace();
        Logger.e(LOGTAG, t.toString());


        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if (t instanceof IOException) {
                    if(callback != null)
                        callback.onPlayerError(2222);
                } else {
                    if(callback != null)
                        callback.onPlayerError(3333);
                }
            }
        });
    }

    @Override
    public double getVideoRatio() {
        // Width over height as doubles, e.g. 1280/720 = 1.777...; a zero height gives Infinity
        // (NaN if both are zero) instead of throwing.
        return (double)multiPlayer.getVideoWidth()/(double)multiPlayer.getVideoHeight();
    }

    public int getCurrentPosition() {
        return multiPlayer.getCurrentPosition();
    }

    public int getDuration() {
        // Returns 0 unless the player is playing, so a paused or preparing video reports no
        // duration.
        return multiPlayer.isPlaying() ? multiPlayer.getDuration() : 0;
    }

    @Override
    public void seekTo(int progress) {
        // Seeks only while playing; a request made while paused or preparing is ignored.
        if (multiPlayer.isPlaying())
            multiPlayer.seekTo(progress);
    }

    @Override
    public float getVideoWidth() {
        return multiPlayer.getVideoWidth();
    }

    @Override
    public float getVideoHeight() {
        return multiPlayer.getVideoHeight();
    }
}
