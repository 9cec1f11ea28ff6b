/*
 * Plays a playlist of videos as a bound and started Android service. play() stores the playlist
 * and position, posts a foreground notification and loads the item icon with Picasso. top100Async
 * then searches for the item, or plays an offline file directly; videoUrlAsync resolves a result's
 * URL, and playUrl builds a VideoPlayerImp and starts it once audio focus is granted. The player
 * reports back through IPlayerCallbacks: errors retry later search results up to ten times, and
 * completion advances with next(). The playlist position is mirrored into AppProfile, so
 * notification commands can still move through the list after the activity unbinds.
 */
package com.dalsanex.boxtop.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.SurfaceView;

import com.dalsanex.boxtop.BoxTop100App;
import com.dalsanex.boxtop.IActivityCallback;
import com.dalsanex.boxtop.R;
import com.dalsanex.boxtop.core.player.IBasePlayer;
import com.dalsanex.boxtop.core.player.IPlayerCallbacks;
import com.dalsanex.boxtop.core.player.VideoPlayerImp;
import com.dalsanex.boxtop.helpers.AppProfile;
import com.dalsanex.boxtop.helpers.AudioFocusHelper;
import com.dalsanex.boxtop.helpers.IAudioFocus;
import com.dalsanex.boxtop.helpers.NotificationHelper;
import com.dalsanex.boxtop.loaders.FileDownloadTask;
import com.dalsanex.boxtop.loaders.LoaderResponse;
import com.dalsanex.boxtop.loaders.Top100YoutubeTask;
import com.dalsanex.boxtop.loaders.YoutubeUrlTask;
import com.dalsanex.boxtop.model.BaseVideo;
import com.dalsanex.boxtop.provider.CursorHelper;
import com.dalsanex.boxtop.utils.Constants;
import com.dalsanex.boxtop.utils.DeviceUtils;
import com.dalsanex.boxtop.utils.DisplayUtils;
import com.dalsanex.boxtop.utils.Logger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

public class CoreService extends Service implements ICoreService, IAudioFocus, IPlayerCallbacks {
    private static final String LOGTAG = "CoreService";
    private final IBinder mBinder = new LocalBinder();
    /**
     * May be null when the service was only started from a notification; calculateNext then
     * reloads it from AppProfile.
     */
    private ArrayList<BaseVideo> mVideoPlaylist;
    /**
     * Index of the current item in mVideoPlaylist, written back to AppProfile each time it moves.
     */
    private int mVideoPosition = 0;
    /**
     * Search results for the current item: index 0 is tried first, and index mNumberOfRetry on
     * each retry.
     */
    private ArrayList<BaseVideo> mYoutubeResultsList;
    private SurfaceView mSurfaceView;
    private IBasePlayer currentPlayer;
    private BroadcastReceiver audioBicomeNoisyReceiver;
    /**
     * Upper bound on mNumberOfRetry, so retries stop after ten errors even when more search
     * results exist.
     */
    private static final int RETRY_TOTAL_NUMBER = 10;
    private short mNumberOfRetry;
    /**
     * Held weakly so the service does not keep an activity alive; every use checks get() for null.
     */
    private WeakReference<IActivityCallback> uiCallbacks;
    private YoutubeUrlTask youtubeUrlTask;
    private Top100YoutubeTask top100YoutubeTask;
    /**
     * isPrepering is true from resetPlayer until onPlayerStarted or stop. isRetry is set by
     * onPlayerError and cleared on start, pause and stop; while set, it keeps the retry count
     * through resetPlayer and blocks onPlayerComplete from advancing.
     */
    private boolean isPaused;
    private boolean isPrepering;
    private boolean isStopped;
    private boolean isRetry;
    private AudioFocusHelper mAudioFocusHelper;
    /**
     * Set when a focus loss stopped a playing player; the next focus gain plays playerVideo again.
     */
    private boolean restorePlayback;
    /**
     * Set when the volume was ducked to 0.2; the next focus gain sets it back to 1.0.
     */
    private boolean restoreVolume;
    /**
     * The item being played; its videoId and url are overwritten by each URL lookup.
     */
    private BaseVideo playerVideo;
    private FileDownloadTask mDownloadTask;
    /**
     * URL of the stream that actually started. It is set in onPlayerStarted and cleared on reset
     * and error; startCacheVideo downloads from it.
     */
    private String playing_url;

    /**
     * Any pending callbacks are removed and the field is nulled on reset, pause and stop.
     */
    private Handler mHandlerRetry;

    @Override
    public IBinder onBind(Intent intent) {
        Logger.d(LOGTAG, "Bind to service with intent " + intent);
        // Clients in the same process call getService() on this LocalBinder to reach the service.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.d(LOGTAG, "unBind from service with intent " + intent);
        // Dropping the callback makes next() load the item itself instead of handing the move to
        // an activity that is gone.
        if (uiCallbacks != null) {
            uiCallbacks.enqueue();
            uiCallbacks.clear();
            uiCallbacks = null;
        }
        // The default Service.onUnbind returns false, so onRebind is not requested.
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i(LOGTAG, "Received start id " + startId + ": " + intent);
        if (intent != null) {
            // Notification actions send start to resume, stop to pause, and next. A missing extra
            // gives -1 and is ignored.
            int command = intent.getIntExtra(Constants.PARAM_NOTIFICATION_COMMAND, -1);
            switch (command) {
                case Constants.NotificationCommand.COMMAND_START:
                    Logger.v(LOGTAG, "got command to resume stream");
                    resume();
                    break;
                case Constants.NotificationCommand.COMMAND_STOP:
                    Logger.v(LOGTAG, "got command to pause stream");
                    pause();
                    break;
                case Constants.NotificationCommand.COMMAND_NEXT:
                    Logger.v(LOGTAG, "got command next station");
                    nextNotification();
                    break;
                default:
                    break;
            }
        }
        // After being killed, the service is recreated with a null intent, which the check above
        // skips.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once; every notification uses NOTIFICATION_ID, so each update replaces the same
        // one.
        this.notificationHelper = new NotificationHelper(this, NOTIFICATION_ID);
    }

    @Override
    public void play(ArrayList<BaseVideo> videoPlaylist, int videoPosition, IActivityCallback callbacks, SurfaceView surfaceView) {
        this.mVideoPlaylist = videoPlaylist;
        this.mVideoPosition = videoPosition;
        this.mSurfaceView = surfaceView;
        resetPlayer();

        uiCallbacks = new WeakReference<>(callbacks);
        playerVideo = mVideoPlaylist.get(videoPosition);
        // The notification shows no icon until Picasso delivers the new bitmap to
        // stationImageTarget, which then reposts it.
        stationImageCache = null;
        // The service goes foreground before the asynchronous search, so it runs in the foreground
        // while loading.
        startForeground(NOTIFICATION_ID, this.notificationHelper.createStationNotification(playerVideo, stationImageCache, isPaused));
        Picasso.with(getApplicationContext())
                .load(playerVideo.getIconUrl())
                .placeholder(R.drawable.ic_logo_gray)
                .error(R.drawable.ic_logo_gray).into(stationImageTarget);

        // The search leads to videoUrlAsync and then playUrl, or straight to playUrl when the item
        // is offline.
        top100Async(playerVideo);
    }

    /**
     * Called once a URL is known. registerReceivers must run before requestFocus, because it is
     * what creates mAudioFocusHelper. If focus is refused, the new player exists but stays idle.
     */
    public void playUrl(BaseVideo video) {
        resetPlayer();
        playerVideo = video;
        currentPlayer = new VideoPlayerImp(this, this);
        registerReceivers();

        // Saving the playlist and position lets calculateNext recover them after the activity and
        // its callbacks are gone.
        AppProfile.getInstance().setCurrentPlaylist(mVideoPlaylist);
        AppProfile.getInstance().setCurrentPlaylistPosition(mVideoPosition);
        if (mAudioFocusHelper.requestFocus()) {
            currentPlayer.play(playerVideo);
        }
    }

    /**
     * Stops and drops the player and removes retry messages, then marks the service as preparing.
     * While isRetry is set, the retry count survives: after three errors, playUrl for result 3
     * still sees mNumberOfRetry 3.
     */
    private void resetPlayer() {
        if (currentPlayer != null) {
            currentPlayer.stop();
            currentPlayer = null;
        }
        if (mHandlerRetry != null) {
            mHandlerRetry.removeCallbacksAndMessages(null);
            mHandlerRetry = null;
        }

        isPaused = false;
        isStopped = false;
        isPrepering = true;
        playing_url = null;
        if (!isRetry) {
            mNumberOfRetry = 0;
        }
    }

    @Override
    public void next() {
        // Returns without doing anything at the end of the list when repeat is off.
        if (calculateNext()) {
            resetPlayer();
            if (uiCallbacks != null && uiCallbacks.get() != null) {
                // With an attached activity, the activity receives the new position; otherwise the
                // service refreshes the notification and icon and starts the search itself.
                uiCallbacks.get().onPlayerNext(mVideoPlaylist, mVideoPosition);
            } else {
                playerVideo = mVideoPlaylist.get(mVideoPosition);
                stationImageCache = null;
                startForeground(NOTIFICATION_ID, this.notificationHelper.createStationNotification(playerVideo, stationImageCache, isPaused));
                Picasso.with(getApplicationContext())
                        .load(playerVideo.getIconUrl())
                        .placeholder(R.drawable.ic_logo_gray)
                        .error(R.drawable.ic_logo_gray).into(stationImageTarget);
                top100Async(playerVideo);
            }
        }

    }

    /**
     * Entered from the notification's next action. It always loads the item itself and only asks
     * the UI to refresh, because the activity may not be in front.
     */
    private void nextNotification() {
        if (calculateNext()) {
            resetPlayer();
            playerVideo = mVideoPlaylist.get(mVideoPosition);
            stationImageCache = null;
            startForeground(NOTIFICATION_ID, this.notificationHelper.createStationNotification(playerVideo, stationImageCache, isPaused));
            Picasso.with(getApplicationContext())
                    .load(playerVideo.getIconUrl())
                    .placeholder(R.drawable.ic_logo_gray)
                    .error(R.drawable.ic_logo_gray).into(stationImageTarget);
            if (uiCallbacks != null) {
                if (uiCallbacks != null && uiCallbacks.get() != null) {
                    uiCallbacks.get().onPlayerUpdateUi(playerVideo);
                }
            }
            top100Async(playerVideo);
        }
    }

    /**
     * Returns false only at the end of the list with repeat off, leaving the position unchanged.
     * Example with five items at position 4: repeat gives 0, no repeat gives false. Shuffle draws
     * indices until one differs from the current; the size > 1 guard keeps that loop finite.
     */
    private boolean calculateNext() {
        boolean isChanged = true;
        mNumberOfRetry = 0;
        if (mVideoPlaylist == null) {
            mVideoPlaylist = AppProfile.getInstance().getCurrentPlaylist();
            mVideoPosition = AppProfile.getInstance().getCurrentPlaylistPosition();
        }

        if (AppProfile.getInstance().getPlayerShuffle() && mVideoPlaylist.size() > 1) {
            Logger.v(LOGTAG, "forward shuffle");
            int random;
            do {
                random = new Random().nextInt(mVideoPlaylist.size());
            } while (random == mVideoPosition);
            mVideoPosition = random;
        } else {
            Logger.v(LOGTAG, "forward");
            if (mVideoPosition + 1 >= mVideoPlaylist.size()) {
                if (AppProfile.getInstance().getPlayerRepeat()) {
                    mVideoPosition = 0;
                } else {
                    isChanged = false;
                }
            } else {
                mVideoPosition++;
            }
        }
        AppProfile.getInstance().setCurrentPlaylistPosition(mVideoPosition);
        return isChanged;
    }

    @Override
    public void prev() {
        // Uses mVideoPlaylist without a null check, so a playlist must already be set by play or
        // calculateNext. Unlike next, it only tells the activity and neither resets nor loads
        // anything itself.
        mNumberOfRetry = 0;
        if (AppProfile.getInstance().getPlayerShuffle() && mVideoPlaylist.size() > 1) {
            Logger.v(LOGTAG, "backward shuffle");
            int random;
            do {
                random = new Random().nextInt(mVideoPlaylist.size());
            } while (random == mVideoPosition);
            mVideoPosition = random;
        } else {
            Logger.v(LOGTAG, "backward");
            if (mVideoPosition - 1 < 0) {
                if (AppProfile.getInstance().getPlayerRepeat()) {
                    // Example with five items at position 0 and repeat on: the position becomes 4.
                    mVideoPosition = mVideoPlaylist.size() - 1;
                } else {
                    // At the start of the list with repeat off, nothing changes and no callback
                    // fires.
                    return;
                }
            } else {
                mVideoPosition--;
            }
        }
        AppProfile.getInstance().setCurrentPlaylistPosition(mVideoPosition);
        if (uiCallbacks != null && uiCallbacks.get() != null) {
            uiCallbacks.get().onPlayerPrev(mVideoPlaylist, mVideoPosition);
        }
    }

    /**
     * Cancels the previous lookup so a stale result cannot start playback, then resolves the URL
     * of one search result.
     */
    private void videoUrlAsync(BaseVideo baseVideo) {
        Log.v(LOGTAG, "start " + "videoUrlAsync()");
        if (youtubeUrlTask != null) {
            youtubeUrlTask.cancel(true);
        }

        youtubeUrlTask = new YoutubeUrlTask() {

            @Override
            protected void onPostExecute(LoaderResponse result) {
                if (result != null && result.getData() != null) {
                    BaseVideo tempVideo = (BaseVideo) result.getData();
                    // The resolved id and URL are copied onto playerVideo, so the current item
                    // keeps its own title, artist and icon.
                    playerVideo.setVideoId(tempVideo.getVideoId());
                    playerVideo.setUrl(tempVideo.getUrl());
                    playUrl(playerVideo);
                } else {
                    Logger.e(LOGTAG, "empty result from the search");
                }
            }
        };
        Bundle params = new Bundle();
        params.putParcelable(YoutubeUrlTask.PARAM_YOUTUBE, baseVideo);
        try {
            DeviceUtils.compatExecuteOnExecutor(youtubeUrlTask, params);
        } catch (Exception e) {
        }
    }

    /**
     * Cancels both earlier tasks so only the latest request goes on to resolve a URL. Items
     * available offline skip the search and play at once.
     */
    private void top100Async(BaseVideo baseVideo) {
        Log.v(LOGTAG, "start " + "top100Async()");
        // The previous search and URL lookup are cancelled so that only the latest request resolves
        // a URL.
        if (top100YoutubeTask != null) {
            top100YoutubeTask.cancel(true);
        }
        if (youtubeUrlTask != null) {
            youtubeUrlTask.cancel(true);
        }
        if (DeviceUtils.isVideoOfflineMode(baseVideo)) {
            playUrl(playerVideo);
        } else {
            top100YoutubeTask = new Top100YoutubeTask() {

                @Override
                protected void onPostExecute(LoaderResponse result) {
                    if (result != null && result.getData() != null) {
                        // Kept so onPlayerError can move on to later results without searching
                        // again.
                        mYoutubeResultsList = (ArrayList<BaseVideo>) result.getData();
                        if (mYoutubeResultsList != null && mYoutubeResultsList.size() > 0) {
                            videoUrlAsync(mYoutubeResultsList.get(0));
                        } else {
                            // An empty result list stops playback and hands the response's HTTP
                            // code to the activity. A null result or null data is not reported.
                            stop();
                            Logger.e(LOGTAG, "empty result from the search");
                            if (uiCallbacks != null) {
                                if (uiCallbacks != null && uiCallbacks.get() != null) {
                                    uiCallbacks.get().onPlayerError(result.getHttpCode());
                                }
                            }
                        }
                    }
                }
            };
            Bundle params = new Bundle();
            params.putParcelable(Top100YoutubeTask.PARAM_VIDEO, baseVideo);
            try {
                DeviceUtils.compatExecuteOnExecutor(top100YoutubeTask, params);
            } catch (Exception e) {
            }
        }

    }

    @Override
    public void setDisplay(SurfaceView surfaceView) {
        Log.d(LOGTAG, "play on background ");
        this.mSurfaceView = surfaceView;
        isBackground = surfaceView == null;
        if (currentPlayer != null) {
            if (mAudioFocusHelper != null) {
                if (mAudioFocusHelper.requestFocus()) {
                    currentPlayer.setDisplay(surfaceView);
                }
            }
        }
    }

    @Override
    public void stop() {
        Log.d(LOGTAG, "stop ");
        isRetry = false;
        isStopped = true;
        isPaused = false;
        isPrepering = false;
        unregisterReceivers();
        if (currentPlayer != null) {
            currentPlayer.stop();
        }
        if (mHandlerRetry != null) {
            mHandlerRetry.removeCallbacksAndMessages(null);
            mHandlerRetry = null;
        }
        stopForeground(true);
    }

    @Override
    public void pause() {
        Log.d(LOGTAG, "pause ");
        isRetry = false;
        isPaused = true;
        // A pause by the user cancels the restart that a transient focus loss left for the gain.
        restorePlayback = false;
        if (currentPlayer != null) {
            currentPlayer.pause();
        }
        if (mHandlerRetry != null) {
            mHandlerRetry.removeCallbacksAndMessages(null);
            mHandlerRetry = null;
        }
        notificationHelper.createAndSendStationNotification(playerVideo, stationImageCache, true);
        if (uiCallbacks != null && uiCallbacks.get() != null) {
            uiCallbacks.get().onPlayerPaused();
        }
        unregisterReceivers();
    }

    @Override
    public void resume() {
        Log.d(LOGTAG, "resume ");
        isPaused = false;
        registerReceivers();
        // registerReceivers above recreates the focus helper and receiver that pause and stop
        // removed. During the search and URL lookup no player exists yet; playUrl starts it.
        if (currentPlayer != null && mAudioFocusHelper.requestFocus()) {
            currentPlayer.resume();
        }
        if (uiCallbacks != null && uiCallbacks.get() != null) {
            uiCallbacks.get().onPlayerStarted();
        }
        notificationHelper.createAndSendStationNotification(this.playerVideo, this.stationImageCache, false);
    }

    @Override
    public boolean isPlaying() {
        // False while the search and URL lookup run, because no player exists then.
        return currentPlayer != null && currentPlayer.isPlaying();
    }

    @Override
    public boolean isPreapering() {
        // True during the search stage through the service flag, and during buffering through the
        // player.
        return isPrepering || (currentPlayer != null && currentPlayer.isPreapering());
    }

    @Override
    public boolean isPause() {
        // Requires a player, so a pause during the search stage still reports false.
        return currentPlayer != null && isPaused;
    }

    @Override
    public boolean isRetry() {
        return currentPlayer != null && isRetry;
    }

    @Override
    public void changeCalback(IActivityCallback callback) {
        Logger.d(LOGTAG, "changeCalback");
        if (uiCallbacks != null) {
            if (uiCallbacks != null && uiCallbacks.get() != null) {
                uiCallbacks.enqueue();
            }
        }
        uiCallbacks = new WeakReference<>(callback);
    }

    @Override
    public void onPlayerPreapering() {
        Logger.d(LOGTAG, "onPlayerPreapering");
        if (uiCallbacks != null) {
            if (uiCallbacks != null && uiCallbacks.get() != null) {
                uiCallbacks.get().onPlayerPreapering();
            }
        }
    }

    @Override
    public void onPlayerStarted() {
        Logger.d(LOGTAG, "onPlayerStarted");
        BaseVideo baseVideo = CursorHelper.getVideoFromDb(playerVideo.getTitle(), playerVideo.getArtist());
        if (baseVideo != null) {
            playerVideo.setFavorite(baseVideo.isFavorite());
        }
        CursorHelper.insertOrUpdateBaseVideo(playerVideo);
        if (uiCallbacks != null) {
            if (uiCallbacks != null && uiCallbacks.get() != null) {
                uiCallbacks.get().onPlayerStarted();
            }
        }
        mNumberOfRetry = 0;
        isRetry = false;
        isPrepering = false;
        playing_url = playerVideo.getUrl();
    }

    @Override
    public void onPlayerError(int code) {
        // Retry with the next search result unless the error code is one that is never retried
        if (code != 2222 && code != 3333 && mNumberOfRetry < RETRY_TOTAL_NUMBER) {
            Logger.d(LOGTAG, "onPlayerRetry");
            mNumberOfRetry++;
            isStopped = false;
            isPrepering = true;
            isRetry = true;
            playing_url = null;
            if (uiCallbacks != null && uiCallbacks.get() != null) {
                uiCallbacks.get().onPlayerRetry(mNumberOfRetry);
            }
            if (mYoutubeResultsList != null && mYoutubeResultsList.size() > 0) {
                if (mNumberOfRetry < mYoutubeResultsList.size()) {
                    // mNumberOfRetry has just been incremented, so it indexes the untried result
                    // after the one that failed.
                    videoUrlAsync(mYoutubeResultsList.get(mNumberOfRetry));
                } else {
                    Logger.d(LOGTAG, "onPlayerError");
                    showToast(R.string.cant_play_video_error);
                    playing_url = null;
                    isStopped = true;
                    isPrepering = false;
                    isPaused = false;
                    if (uiCallbacks != null && uiCallbacks.get() != null) {
                        uiCallbacks.get().onPlayerError(code);
                        // The foreground notification is removed here only when an activity
                        // receives the error.
                        stopForeground(true);
                    }
                }
            } else {
                top100Async(playerVideo);
            }
        } else {
            Logger.d(LOGTAG, "onPlayerError");
            showToast(R.string.cant_play_video_error);
            playing_url = null;
            isStopped = true;
            isPrepering = false;
            isPaused = false;
            if (uiCallbacks != null && uiCallbacks.get() != null) {
                uiCallbacks.get().onPlayerError(code);
                stopForeground(true);
            }
        }

    }

    @Override
    public void onPlayerComplete() {
        Logger.d(LOGTAG, "onPlayerComplete");
        if (!isRetry) {
            if (!isPaused) {
                // A paused player keeps its foreground notification.
                stopForeground(true);
            }
            if (uiCallbacks != null && uiCallbacks.get() != null) {
                uiCallbacks.get().onPlayerComplete();
            }
            next();
        }
    }

    @Override
    public void stopForground() {
        stopForeground(true);
    }

    @Override
    public void onPlayerPause() {
        isStopped = false;
        isPaused = true;
        isPrepering = false;
        if (uiCallbacks != null && uiCallbacks.get() != null) {
            uiCallbacks.get().onPlayerPaused();
        }
    }

    /**
     * Repeated calls are harmless, because both parts are only created when null. The receiver
     * pauses playback when audio is about to become noisy, for example when headphones are
     * unplugged.
     */
    private void registerReceivers() {
        if (audioBicomeNoisyReceiver == null) {
            audioBicomeNoisyReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction() != null) {
                        if (intent.getAction().equalsIgnoreCase(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                            pause();
                            restorePlayback = false;
                        }
                    }
                }
            };
            IntentFilter filters = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            filters.setPriority(999);
            registerReceiver(audioBicomeNoisyReceiver, filters);
        }
        if (mAudioFocusHelper == null) {
            mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        }
    }

    /**
     * Focus is abandoned but the helper is kept for reuse. The receiver field is nulled so the
     * next registerReceivers registers again and a second call skips unregisterReceiver.
     */
    private void unregisterReceivers() {
        if (mAudioFocusHelper != null) {
            mAudioFocusHelper.abandonFocus();
        }
        if (audioBicomeNoisyReceiver != null) {
            unregisterReceiver(audioBicomeNoisyReceiver);
            audioBicomeNoisyReceiver = null;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.d(LOGTAG, "AudioFocus GAIN");
                if (restorePlayback) {
                    restorePlayback = false;
                    // The player was stopped rather than paused, so the item is played again from
                    // the start.
                    currentPlayer.play(playerVideo);
                } else {
                    if (restoreVolume) {
                        restoreVolume = false;
                        currentPlayer.setVolume(1.0f);
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.d(LOGTAG, "AudioFocus LOSS");
                if (currentPlayer != null && currentPlayer.isPlaying()) {
                    restorePlayback = true;
                    stop();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.d(LOGTAG, "AudioFocus TRANSIENT");
                if (currentPlayer != null && currentPlayer.isPlaying()) {
                    restorePlayback = true;
                    currentPlayer.stop();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.d(LOGTAG, "AudioFocus CAN_DUCK");
                if (currentPlayer != null && currentPlayer.isPlaying()) {
                    currentPlayer.setVolume(0.2f);
                    restoreVolume = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public double getVideoRatio() {
        // Needs a player, unlike getCurrentPosition and getDuration, which return 0 without one.
        return currentPlayer.getVideoRatio();
    }

    @Override
    public int getCurrentPosition() {
        return currentPlayer != null ? currentPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return currentPlayer != null ? currentPlayer.getDuration() : 0;
    }

    @Override
    public void seekTo(int progress) {
        if (currentPlayer != null) {
            currentPlayer.seekTo(progress);
        }
    }

    @Override
    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    @Override
    public boolean startCacheVideo() {
        boolean result = true;
        if (DeviceUtils.isMediaMounted() && DeviceUtils.isEnoughStroage()) {
            if (mDownloadTask != null && mDownloadTask.isDownloading()) {
                result = false;
                showToast(R.string.offline_mode_in_progress_try_again);
            } else {
                // A finished or idle earlier task is cancelled and replaced.
                if (mDownloadTask != null) {
                    mDownloadTask.cancel(true);
                    mDownloadTask = null;
                }
                mDownloadTask = new FileDownloadTask() {

                    @Override
                    protected void onPostExecute(LoaderResponse result) {
                        if (result != null && result.getData() != null) {
                            File file = (File) result.getData();
                            Logger.d(LOGTAG, "FILE DOWNLOAD" + file.getPath());
                            showToast(R.string.offline_mode_file_downloaded);
                        } else {
                            Logger.e(LOGTAG, "FILE DOWNLOAD FAILED");
                            showToast(R.string.offline_mode_error);
                        }
                    }
                };
                Bundle bundle = new Bundle();
                bundle.putString(FileDownloadTask.PARAM_URL, playing_url);
                bundle.putString(FileDownloadTask.PARAM_FILE_NAME, playerVideo.getTitle() + "-" + playerVideo.getArtist() + ".mp4");
                DeviceUtils.compatExecuteOnExecutor(mDownloadTask, bundle);
                Logger.e(LOGTAG, "DOWNLOADING VIDEO FILE");

                showToast(R.string.offline_mode_start_downloading);
            }
        } else {
            result = false;
            if (!DeviceUtils.isMediaMounted()) {
                showToast(R.string.offline_mode_device_unmounted);
            } else if (!DeviceUtils.isEnoughStroage()) {
                // The message is formatted with Constants.MIN_STORAGE.
                showToast(getString(R.string.offline_mode_not_enough_space, Constants.MIN_STORAGE));
            }
        }
        return result;
    }

    /**
     * Toasts are suppressed while playback runs without a surface.
     */
    private void showToast(int stringId) {
        if (!isBackground) {
            DisplayUtils.showInfo(BoxTop100App.getContext(), stringId);
        }
    }

    private void showToast(String message) {
        if (!isBackground) {
            DisplayUtils.showInfo(BoxTop100App.getContext(), message);
        }
    }

    @Override
    public float getVideoWidth() {
        return currentPlayer.getVideoWidth();
    }

    @Override
    public float getVideoHeight() {
        return currentPlayer.getVideoHeight();
    }

    /**
     * Gives bound clients in the same process direct access to the service through ICoreService.
     */
    public class LocalBinder extends Binder {
        public ICoreService getService() {
            return CoreService.this;
        }
    }

    private static final int NOTIFICATION_ID = 100;
    /**
     * Latest icon bitmap for the notification, or null until the current item's icon loads.
     */
    private Bitmap stationImageCache;
    private NotificationHelper notificationHelper;
    /**
     * While false, each loaded icon reposts the notification with the current pause state.
     */
    private boolean trackImageLoaded;
    /**
     * Kept in a field so it stays strongly reachable while Picasso loads into it.
     */
    private Target stationImageTarget = new Target() {
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            stationImageCache = null;
        }

        @Override
        public void onBitmapLoaded(Bitmap image, Picasso.LoadedFrom from) {
            stationImageCache = image;
            if (!trackImageLoaded) {
                notificationHelper.createAndSendStationNotification(playerVideo, stationImageCache, isPaused);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }
    };
    /**
     * Set by setDisplay; when true, showToast shows nothing.
     */
    boolean isBackground = false;
}
