/*
 * Runs the main screen. A navigation drawer swaps content fragments, a search view opens a search
 * fragment, and a sliding-up panel holds a video player whose playback runs in CoreService. The
 * activity binds to that service in onStart and unbinds in onStop. Once connected, it registers
 * itself as the service callback and reads the player state; if a video is playing, preparing or
 * paused, it restores the mini player, progress timers and video surface. The onPlayer* callbacks
 * update the play button, progress bar and mini player, while the button listeners set up in
 * onCreate send commands back to the service. The current playlist, position and video are kept in
 * fields that start from AppProfile and are replaced whenever a video is selected.
 */
package com.dalsanex.boxtop;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.dalsanex.boxtop.controls.CheckableImageView;
import com.dalsanex.boxtop.core.CoreService;
import com.dalsanex.boxtop.core.ICoreService;
import com.dalsanex.boxtop.fragment.FragmentCountrySelector;
import com.dalsanex.boxtop.fragment.FragmentFavorites;
import com.dalsanex.boxtop.fragment.FragmentGenre;
import com.dalsanex.boxtop.fragment.FragmentPlaylist;
import com.dalsanex.boxtop.fragment.FragmentRecent;
import com.dalsanex.boxtop.fragment.FragmentSearch;
import com.dalsanex.boxtop.fragment.ICountrySelect;
import com.dalsanex.boxtop.fragment.IPlaylistSelect;
import com.dalsanex.boxtop.fragment.IVideoSelect;
import com.dalsanex.boxtop.helpers.AppProfile;
import com.dalsanex.boxtop.helpers.Settings;
import com.dalsanex.boxtop.loaders.CreateSessionTask;
import com.dalsanex.boxtop.loaders.LoaderResponse;
import com.dalsanex.boxtop.model.BaseVideo;
import com.dalsanex.boxtop.model.Playlist;
import com.dalsanex.boxtop.provider.CursorHelper;
import com.dalsanex.boxtop.utils.Constants;
import com.dalsanex.boxtop.utils.DeviceUtils;
import com.dalsanex.boxtop.utils.DisplayUtils;
import com.dalsanex.boxtop.utils.Logger;
import com.dalsanex.boxtop.utils.TimeUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseNavigationDrawer implements SurfaceHolder.Callback, IActivityCallback,
		IVideoSelect, ICountrySelect, SearchView.OnQueryTextListener, IPlaylistSelect {

	private static final String TAG = "MainActivity";
	private static final String PLAYLIST_FRAGMENT_TAG = "playlist";
	private static final String FAVORITE_FRAGMENT_TAG = "favortie";
	private static final String GENRE_FRAGMENT_TAG = "genre";
	private static final String RECENT_FRAGMENT_TAG = "recent";
	private MenuItem mMenuItemShare;
	private MenuItem mMenuItemSearch;
	private MenuItem mMenuItemAdd;
	/**
	 * Selecting this drawer position opens the country dialog and leaves mCurrentPage unchanged,
	 * so the last content page can be reopened afterwards.
	 */
	private final static int DRAWER_NOW_CHANGE_COUNTRY = 1;
	/**
	 * The first genre entry in the drawer; onDrawerItemSelected subtracts this value from a
	 * position to get the genre index, so position 9 opens genre 1.
	 */
	private static final int INIT_GENRE_POSITION = 8;
	private static final int DRAWER_NOW_PLAYING_POS = 3;
	private static final int DRAWER_RECENT_POS = 4;
	private static final int DRAWER_FAVORITE_POS = 5;
	private static final int DRAWER_PLAYLIST_POS = 6;
	private SeekBar mSeekBarProgress;
	private Vibrator mKeyboardVibe;
	private View mViewGroupNowPlaying;
	private SlidingUpPanelLayout mPanelLayout;
	private SurfaceView mVideoView;
	/**
	 * Sent to coreService.play together with mVideoPosition; mCurrentVideo is read as the element
	 * at mVideoPosition, so that index must lie within the list.
	 */
	private ArrayList<BaseVideo> mVideoPlaylist;
	private int mVideoPosition;
	/**
	 * The last drawer position chosen, other than change-country; it is saved in
	 * onSaveInstanceState and reopened by onCountrySelected.
	 */
	private int mCurrentPage;
	private SearchView searchView;
	/**
	 * True from onStart until onStop; while false, updateMiniPlayer and initProgressTimers leave
	 * the views unchanged.
	 */
	private boolean isActivityVisible = true;
	private BaseVideo mCurrentVideo;
	/**
	 * Runs the delayed surface attach after the service connects; it is replaced each time and its
	 * pending callbacks are cleared, so only the newest delayed attach is left.
	 */
	private Handler mHandlerSurface;
	private CheckableImageView btnFavorite;
	/**
	 * Set when state is saved; isChangingConfigurations reads it only below Honeycomb.
	 */
	private boolean isConfigChange;
	/**
	 * True only while the playlist page is shown; it decides whether the add item or the share and
	 * search items appear in the action bar.
	 */
	private boolean isShowAddPlaylist;
	private CheckableImageView btnResize;

	/**
	 * True between surfaceCreated and surfaceDestroyed, and also cleared in onStop; the connection
	 * callback attaches the surface only while it is true.
	 */
	boolean isSurfaceCreated = false;

	private boolean isServiceBound;
	private ICoreService coreService;

	/**
	 * Bridges the bound service and this activity; bindToService and unbindFromService both pass
	 * this same object, so the framework can match the unbind to the bind.
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {

			// The binder must be the local binder type that CoreService returns when bound, since
			// it is cast directly.
			CoreService.LocalBinder binder = (CoreService.LocalBinder) service;
			coreService = binder.getService();
			isServiceBound = true;

			// Makes this activity the receiver of the service's player events, which arrive
			// through the onPlayer* methods; unbindFromService passes null here to detach it
			// again.
			coreService.changeCalback(MainActivity.this);

			Logger.i(TAG, "Core service service bind");

			// Declared final so the runnables below can read the state as it was when the service
			// connected.
			final int state = getPlayerState();

			updatePlayerState(state);

			if (state == Constants.Player.STATE_PLAYING || state == Constants.Player.STATE_PREAPERING || state == Constants.Player.STATE_PAUSE) {

				// Posting moves the mini player refresh, the timer start and the panel expansion
				// out of the connection callback to a later pass of the main looper.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						updateMiniPlayer(AppProfile.getInstance().getCurrentVideo());
						initProgressTimers();
						mPanelLayout.expandPanel();
					}
				});
				// When the surface does not exist yet, surfaceCreated attaches it later, once the
				// service is bound and playing or paused.
				if (isSurfaceCreated) {
					if (mHandlerSurface != null) {
						mHandlerSurface.removeCallbacksAndMessages(null);
						mHandlerSurface = null;
					}
					mHandlerSurface = new Handler();
					// Waits 200 ms before giving the surface to the player rather than attaching
					// it at once.
					mHandlerSurface.postDelayed(new Runnable() {
						@Override
						public void run() {
							coreService.setDisplay(mVideoView);
							// The progress overlay is hidden only when playback is already
							// running; while preparing it stays until onPlayerStarted hides it.
							if (state == Constants.Player.STATE_PLAYING) {
								findViewById(R.id.group_progress).setVisibility(View.GONE);
							}
						}
					}, 200);
				}
			}
		}

		// Only the flag is cleared; coreService keeps its reference, and later calls are guarded
		// by isServiceBound.
		public void onServiceDisconnected(ComponentName name) {
			isServiceBound = false;
			Logger.i(TAG, "Core service disconnected");
		}
	};

	public void bindToService() {
		// Skipped while already bound, and while a configuration change is in progress;
		// unbindFromService skips that case too, and onDestroy then unbinds.
		if (!isServiceBound && !isChangingConfigurations()) {

			Intent intent = new Intent(this, CoreService.class);

			// When the service is not running yet, it is first started and then bound; a started
			// service keeps running after unbinding until stopService, which finishApp calls.
			if (MediaPlayerServiceRunning()) {
				bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

			} else {
				startService(intent);
				bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
			}

		}
	}

	public void unbindFromService() {
		// Mirrors the guard in bindToService, so across a configuration change this connection is
		// kept and onDestroy releases it.
		if (isServiceBound && !isChangingConfigurations()) {
			Logger.d(TAG, "unbindFromService");
			unbindService(mConnection);
			// Leaving the resize mode on each real unbind means a later start opens with the
			// normal layout.
			BoxTop100App.getInstance().setResize(false);
			coreService.changeCalback(null);
			isServiceBound = false;
			coreService = null;
		} else {
			Logger.d(TAG, "didnt unbindFromService");
		}
	}

	/**
	 * Checks whether CoreService is running by comparing its class name with every running service
	 * the ActivityManager lists; the limit of Integer.MAX_VALUE means no entry is cut off.
	 */
	private boolean MediaPlayerServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (CoreService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * In resize mode, back behaves like a press of the resize button and is consumed. Otherwise,
	 * with an empty back stack, the service is stopped only if nothing is playing or preparing,
	 * and super then finishes the activity. With entries on the stack, the search view is
	 * collapsed and the search fragment removed before super pops the stack.
	 */
	public void onBackPressed() {
		Logger.d(TAG, "onBackPressed");

		if (BoxTop100App.getInstance().isResize()) {
			// performClick runs the resize listener, which clears the flag and restores the action
			// bar, orientation and player groups.
			btnResize.performClick();
		} else {
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				if (isServiceBound && !coreService.isPlaying() && !coreService.isPreapering()) {
					finishApp();
				}
			} else {
				searchView.onActionViewCollapsed();
				//Remove any search fragment
				FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
				trans.remove(getSupportFragmentManager().findFragmentByTag(FragmentSearch.FRAGMENT_TAG));
				trans.commit();
			}
			super.onBackPressed();
		}
	}

	/**
	 * Stops playback and the service but leaves the activity running; the quit menu item calls
	 * finish afterwards.
	 */
	private void finishApp() {
		Logger.d(TAG, "finishApp");
		if (isServiceBound) {
			coreService.stop();
		}
		stopService(new Intent(this, CoreService.class));
	}

	@Override
	protected void onStart() {
		super.onStart();
		bindToService();
		isActivityVisible = true;
		// Recomputes the current video from the playlist, which may have changed since onCreate.
		mCurrentVideo = mVideoPlaylist != null ? mVideoPlaylist.get(mVideoPosition) : null;
	}

	protected void onStop() {
		Logger.d(TAG, "onStop");
		super.onStop();
		// The surface is detached before unbinding because the player must not keep drawing into
		// this activity's surface while it is stopped.
		if (coreService != null && coreService.getSurfaceView() != null) {
			isSurfaceCreated = false;
			coreService.setDisplay(null);
		}
		unbindFromService();
		isActivityVisible = false;
	}

	protected void onDestroy() {
		Logger.d(TAG, "onDestroy");
		super.onDestroy();
		unbindFromService();
		// A configuration change skips unbindFromService, yet this instance's connection ends here.
		if (isServiceBound) {
			unbindService(mConnection);
			isServiceBound = false;
		}
	}

	/**
	 * Besides saving the page, sets the flag that older platforms use as the configuration-change
	 * signal.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(Constants.PARAM_PAGE, mCurrentPage);
		isConfigChange = true;
	}

	/**
	 * From Honeycomb on, the framework's answer is used; on older versions it falls back to the
	 * flag set in onSaveInstanceState.
	 */
	public boolean isChangingConfigurations() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return super.isChangingConfigurations();
		} else {
			return isConfigChange;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		mKeyboardVibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// The drawer opens with the first genre highlighted; onCountrySelected rebuilds it later
		// with the saved page.
		initNavigationDrawer(INIT_GENRE_POSITION);

		if (savedInstanceState != null) {
			mCurrentPage = savedInstanceState.getInt(Constants.PARAM_PAGE);
		}

		// With no stored playlist, mCurrentVideo stays null, and the play button then has nothing
		// to start until a video is chosen.
		mVideoPosition = AppProfile.getInstance().getCurrentPlaylistPosition();
		mVideoPlaylist = AppProfile.getInstance().getCurrentPlaylist();
		mCurrentVideo = mVideoPlaylist != null ? mVideoPlaylist.get(mVideoPosition) : null;

		mVideoView = (SurfaceView) findViewById(R.id.videoViewYoutube);
		// Registers this activity for the surface lifecycle, so surfaceCreated and
		// surfaceDestroyed can attach the surface to the player and detach it.
		mVideoView.getHolder().addCallback(this);

		mViewGroupNowPlaying = findViewById(R.id.group_now_playing);

		mPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

		mSeekBarProgress = (SeekBar) findViewById(R.id.seekBar1);

		mSeekBarProgress.setOnSeekBarChangeListener(ListenerSeekBarProgress);

		// Only on a fresh start; on recreation mCurrentPage comes from the bundle and the fragment
		// manager restores the content fragment.
		if (savedInstanceState == null) {
			onDrawerItemSelected(getPlayerState() == Constants.Player.STATE_PLAYING ? DRAWER_NOW_PLAYING_POS : INIT_GENRE_POSITION);
		}

		// The button toggles first and then acts on its new state. Checked resumes a paused player
		// or else restarts mCurrentVideo; unchecked pauses a player that is playing or preparing.
		findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mKeyboardVibe.vibrate(10L);
				CheckableImageView btn = (CheckableImageView) v;
				btn.toggle();

				if (btn.isChecked()) {
					if (isServiceBound && coreService.isPause()) {
						coreService.resume();
					} else if (isServiceBound && mCurrentVideo != null) {
						onVideoSelected(mCurrentVideo);
					}
				} else {
					if (isServiceBound && (coreService.isPlaying() || coreService.isPreapering())) {
						coreService.pause();
					}
				}
			}
		});

		btnFavorite = (CheckableImageView) findViewById(R.id.btn_favorite);
		btnFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mKeyboardVibe.vibrate(10L);
				CheckableImageView btn = (CheckableImageView) v;
				btn.toggle();
				// The favorite flag follows the button's new state and is saved through
				// CursorHelper; MessageFormat puts the video title into the added or removed
				// message.
				mCurrentVideo.setFavorite(btn.isChecked());
				CursorHelper.insertOrUpdateBaseVideo(mCurrentVideo);
				DisplayUtils.showInfo(MainActivity.this, MessageFormat.format(btn.isChecked() ? getString(R.string.video_added_favorite)
						: getString(R.string.video_removed_favorite), mCurrentVideo.getTitle()));
				BoxTop100App
						.getGaTracker()
						.send(MapBuilder.createEvent(getString(R.string.analytics_category_ui_actions), getString(R.string.analytics_action_player),
								getString(R.string.analytics_event_label_favorite), 1L).build());
			}
		});

		btnFavorite.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				mKeyboardVibe.vibrate(10L);
				DisplayUtils.showInfo(MainActivity.this, R.string.long_click_favorite);
				// Returning false leaves the long press unconsumed, so on a standard view
				// releasing the finger still delivers the normal click.
				return false;
			}
		});

		findViewById(R.id.btn_forward).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mKeyboardVibe.vibrate(10L);
				// The toggle only flips the button's look; skipping to the next video is done by
				// the service.
				CheckableImageView btn = (CheckableImageView) v;
				btn.toggle();

				if (isServiceBound)
					coreService.next();
			}
		});

		findViewById(R.id.btn_backward).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mKeyboardVibe.vibrate(10L);
				CheckableImageView btn = (CheckableImageView) v;
				btn.toggle();

				if (isServiceBound)
					coreService.prev();
			}
		});

		((CheckableImageView) findViewById(R.id.btn_shuffle)).setChecked(AppProfile.getInstance().getPlayerShuffle());
		// The shuffle setting is stored in AppProfile, which also supplies the button's starting
		// state.
		findViewById(R.id.btn_shuffle).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mKeyboardVibe.vibrate(10L);
				CheckableImageView btn = (CheckableImageView) v;
				btn.toggle();
				AppProfile.getInstance().setPlayerShuffle(btn.isChecked());
				BoxTop100App
						.getGaTracker()
						.send(MapBuilder.createEvent(getString(R.string.analytics_category_ui_actions), getString(R.string.analytics_action_player),
								getString(R.string.analytics_event_label_shuffle), 1L).build());
			}
		});

		findViewById(R.id.btn_shuffle).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				mKeyboardVibe.vibrate(10L);
				DisplayUtils.showInfo(MainActivity.this, R.string.long_click_shuffle);
				return false;
			}
		});

		((CheckableImageView) findViewById(R.id.btn_repeat)).setChecked(AppProfile.getInstance().getPlayerRepeat());
		// Works the same way as shuffle: the repeat flag is stored in AppProfile and restored when
		// the activity is created.
		findViewById(R.id.btn_repeat).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mKeyboardVibe.vibrate(10L);
				CheckableImageView btn = (CheckableImageView) v;
				btn.toggle();
				AppProfile.getInstance().setPlayerRepeat(btn.isChecked());
				BoxTop100App
						.getGaTracker()
						.send(MapBuilder.createEvent(getString(R.string.analytics_category_ui_actions), getString(R.string.analytics_action_player),
								getString(R.string.analytics_event_label_repeat), 1L).build());
			}
		});

		findViewById(R.id.btn_repeat).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				mKeyboardVibe.vibrate(10L);
				DisplayUtils.showInfo(MainActivity.this, R.string.long_click_repeat);
				return false;
			}
		});

		findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mKeyboardVibe.vibrate(10L);
				CheckableImageView btn = (CheckableImageView) v;
				btn.toggle();
				// Opens the playlist picker for the current video.
				DisplayUtils.showPlaylist(getSupportFragmentManager(), new Handler(), mCurrentVideo);
				BoxTop100App
						.getGaTracker()
						.send(MapBuilder.createEvent(getString(R.string.analytics_category_ui_actions), getString(R.string.analytics_action_player),
								getString(R.string.analytics_event_label_add_to_playlst), 1L).build());
			}
		});

		findViewById(R.id.btn_add).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				mKeyboardVibe.vibrate(10L);
				DisplayUtils.showInfo(MainActivity.this, R.string.long_click_add_to_playlist);
				return false;
			}
		});

		findViewById(R.id.btn_lyrics).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mKeyboardVibe.vibrate(10L);
				CheckableImageView btn = (CheckableImageView) v;
				btn.toggle();
				Bundle bundle = new Bundle();
				// The lyrics screen gets the current video as a parcelable extra.
				bundle.putParcelable(Constants.PARAM_VIDEO, mCurrentVideo);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(MainActivity.this, LyricsActivity.class);
				startActivity(intent);
				BoxTop100App
						.getGaTracker()
						.send(MapBuilder.createEvent(getString(R.string.analytics_category_ui_actions), getString(R.string.analytics_action_player),
								getString(R.string.analytics_event_label_lyrics), 1L).build());
			}
		});

		findViewById(R.id.btn_lyrics).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				mKeyboardVibe.vibrate(10L);
				DisplayUtils.showInfo(MainActivity.this, R.string.long_click_lyrics);
				return false;
			}
		});

		btnResize = (CheckableImageView) findViewById(R.id.btn_resize);
		btnResize.setChecked(BoxTop100App.getInstance().isResize());

		// Checked hides the action bar and asks for landscape. From portrait, only the orientation
		// request is made; when onCreate runs with the resize flag set, its closing block hides
		// the player groups. Already in landscape, the groups are hidden and panel sliding is
		// disabled at once. Unchecked undoes all of this and returns to sensor orientation.
		findViewById(R.id.btn_resize).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckableImageView btn = (CheckableImageView) v;
				btn.toggle();
				BoxTop100App
						.getGaTracker()
						.send(MapBuilder.createEvent(getString(R.string.analytics_category_ui_actions), getString(R.string.analytics_action_player),
								getString(R.string.analytics_event_label_resize), 1L).build());
				BoxTop100App.getInstance().setResize(btn.isChecked());
				if (btn.isChecked()) {
					getSupportActionBar().hide();

					switch (getResources().getConfiguration().orientation) {
					case Configuration.ORIENTATION_PORTRAIT:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						break;
					case Configuration.ORIENTATION_LANDSCAPE:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						findViewById(R.id.group_mini_player).setVisibility(View.GONE);
						findViewById(R.id.group_player).setVisibility(View.GONE);
						mPanelLayout.setSlidingEnabled(false);
						break;
					default:
						break;
					}

				} else {
					getSupportActionBar().show();
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					findViewById(R.id.group_player).setVisibility(View.VISIBLE);
					findViewById(R.id.group_mini_player).setVisibility(View.VISIBLE);
					mPanelLayout.setSlidingEnabled(true);
				}
			}
		});

		findViewById(R.id.btn_resize).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				mKeyboardVibe.vibrate(10L);
				DisplayUtils.showInfo(MainActivity.this, R.string.long_click_resize);
				return false;
			}
		});

		// Restores the resize layout when the activity is created while the flag is still set.
		if (BoxTop100App.getInstance().isResize()) {
			getSupportActionBar().hide();
			findViewById(R.id.group_mini_player).setVisibility(View.GONE);
			findViewById(R.id.group_player).setVisibility(View.GONE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		// Ignores the bundle; it takes the current video from AppProfile instead.
		initStationFromRecent(savedInstanceState);

		checkCreateSession();
	}

	/**
	 * When Settings asks for a session, marks it unfinished and runs CreateSessionTask. On an HTTP
	 * OK result it shows the update dialog if one is available, otherwise the rate-us dialog if
	 * due; any other result only marks the session finished. Without a session request, it marks
	 * the session finished and may show rate-us.
	 */
	private void checkCreateSession() {
		if (Settings.getInstance().isCreateSession()) {
			Logger.d(TAG, "do create session");
			Settings.getInstance().setCreateSessionFinished(false);

			CreateSessionTask createSessionTask = new CreateSessionTask() {
				@Override
				protected void onPostExecute(LoaderResponse result) {

					Settings.getInstance().setCreateSessionFinished(true);

					if (result != null && result.getHttpCode() == Constants.HTTP_CODE_OK) {

						if (Settings.getInstance().isUpdateAvailable()) {
							DisplayUtils.showUpdate(getSupportFragmentManager());
						} else if (AppProfile.getInstance().isRateUs()) {
							DisplayUtils.showRateUs(getSupportFragmentManager());
						}
					}
				}
			};
			Bundle bundle = new Bundle();
			DeviceUtils.compatExecuteOnExecutor(createSessionTask, bundle);
		} else {
			Logger.d(TAG, "dont do create session");
			Settings.getInstance().setCreateSessionFinished(true);
			if (AppProfile.getInstance().isRateUs()) {
				DisplayUtils.showRateUs(getSupportFragmentManager());
			}
		}
	}

	private void initStationFromRecent(Bundle savedInstanceState) {
		// Replaces the video taken from the playlist with AppProfile's current video; when there
		// is none, the now-playing group is hidden.
		mCurrentVideo = AppProfile.getInstance().getCurrentVideo();
		if (mCurrentVideo != null) {
			updateMiniPlayer(mCurrentVideo);
		} else {
			mViewGroupNowPlaying.setVisibility(View.GONE);
		}
	}

	/**
	 * The play button shows checked for preparing and playing. Paused and idle show unchecked.
	 */
	private void updatePlayerState(int state) {
		Checkable btnPlay = (Checkable) findViewById(R.id.btn_play);
		if (state == Constants.Player.STATE_PREAPERING || state == Constants.Player.STATE_PLAYING) {
			btnPlay.setChecked(true);
		} else {
			btnPlay.setChecked(false);
		}
	}

	public int getPlayerState() {
		// Precedence is playing, then preparing, then paused. An unbound service reads as stopped.
		// STATE_RETRY is never returned.
		int state;
		if (isServiceBound) {
			if (coreService.isPlaying()) {
				state = Constants.Player.STATE_PLAYING;
			} else if (coreService.isPreapering()) {
				state = Constants.Player.STATE_PREAPERING;
			} else {
				if (coreService.isPause()) {
					state = Constants.Player.STATE_PAUSE;
				} else {
					state = Constants.Player.STATE_STOPPED;
				}
			}
		} else {
			state = Constants.Player.STATE_STOPPED;
		}
		return state;
	}

	/**
	 * Pops every back-stack entry first so no search fragment stays above the new page, then
	 * records the page and switches on the position. Any position not listed is treated as a
	 * genre: position 10 with INIT_GENRE_POSITION 8 opens genre index 2.
	 */
	protected void onDrawerItemSelected(int position) {
		while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStackImmediate();
		}

		if (position != DRAWER_NOW_CHANGE_COUNTRY) {
			mCurrentPage = position;
		}

		isShowAddPlaylist = false;

		switch (position) {
		case DRAWER_NOW_CHANGE_COUNTRY:
			BoxTop100App
					.getGaTracker()
					.send(MapBuilder.createEvent(getString(R.string.analytics_category_ui_actions), getString(R.string.analytics_action_click),
							getString(R.string.analytics_event_label_change_country_navigation), 1L).build());
			FragmentCountrySelector fragmentDialog = FragmentCountrySelector.newInstance();
			fragmentDialog.show(getSupportFragmentManager(), FragmentCountrySelector.FRAGMENT_TAG);
			break;
		case DRAWER_NOW_PLAYING_POS:
			if (mCurrentVideo != null) {
				mPanelLayout.expandPanel();
			} else {
				DisplayUtils.showInfo(this, R.string.now_playing_no_videos);
			}
			break;
		case DRAWER_PLAYLIST_POS:
			mPanelLayout.collapsePanel();
			onDrawerPlaylistSelected();
			isShowAddPlaylist = true;
			break;
		case DRAWER_FAVORITE_POS:
			mPanelLayout.collapsePanel();
			onDrawerFavoritesSelected();
			break;
		case DRAWER_RECENT_POS:
			mPanelLayout.collapsePanel();
			onDrawerRecentSelected();
			break;
		default:
			mPanelLayout.collapsePanel();
			onDrawerGenreSelected(position - INIT_GENRE_POSITION);
			break;
		}

		// The playlist page shows the add item instead of share and search; every other page shows
		// share and search.
		showActionBarIcons(!isShowAddPlaylist, isShowAddPlaylist);
	}

	/**
	 * Reuses the tagged genre fragment by passing it the new filter, and only builds a new one,
	 * with the bundle as its arguments, when none exists.
	 */
	private void onDrawerGenreSelected(int position) {

		Bundle data = new Bundle();

		data.putInt(Constants.INTENT_PARAM_GENRE_POSITION, position);

		Fragment genresFragment = getSupportFragmentManager().findFragmentByTag(GENRE_FRAGMENT_TAG);

		if (genresFragment == null) {
			genresFragment = Fragment.instantiate(this, FragmentGenre.class.getName());
			genresFragment.setArguments(data);
		} else {
			((FragmentGenre) genresFragment).applyGenreFilter(data);
		}

		// The replace is not added to the back stack, so back from a drawer page goes to
		// onBackPressed's empty-stack case.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_holder, genresFragment, GENRE_FRAGMENT_TAG).commit();
	}

	private void onDrawerFavoritesSelected() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(FAVORITE_FRAGMENT_TAG);
		if (fragment == null) {
			fragment = Fragment.instantiate(this, FragmentFavorites.class.getName());
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.content_holder, fragment, FAVORITE_FRAGMENT_TAG).commit();
	}

	private void onDrawerPlaylistSelected() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(PLAYLIST_FRAGMENT_TAG);
		if (fragment == null) {
			fragment = Fragment.instantiate(this, FragmentPlaylist.class.getName());
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.content_holder, fragment, PLAYLIST_FRAGMENT_TAG).commit();
	}

	private void onDrawerRecentSelected() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(RECENT_FRAGMENT_TAG);
		if (fragment == null) {
			fragment = Fragment.instantiate(this, FragmentRecent.class.getName());
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.content_holder, fragment, RECENT_FRAGMENT_TAG).commit();
	}

	/**
	 * The video argument drives only the mini player and progress text; the service plays
	 * mVideoPlaylist at mVideoPosition, so callers set those fields first. The progress overlay
	 * stays visible until onPlayerStarted or onPlayerError hides it.
	 */
	public void onVideoSelected(BaseVideo video) {
		searchView.onActionViewCollapsed();
		mCurrentVideo = video;
		updateMiniPlayer(video);
		if (isServiceBound)
			coreService.play(mVideoPlaylist, mVideoPosition, this, mVideoView);
		findViewById(R.id.group_now_playing).setVisibility(View.VISIBLE);
		findViewById(R.id.group_progress).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.progress_txt)).setText(getString(R.string.progress_text, video.getTitle()));
		// Posting runs the panel expansion after the view changes above have been queued.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				mPanelLayout.expandPanel();
			}
		});
	}

	/**
	 * Does nothing while the activity is stopped. When the icon URL is empty, the image view keeps
	 * its previous picture.
	 */
	private void updateMiniPlayer(BaseVideo video) {
		if (isActivityVisible) {
			Logger.d(TAG, "activity visible update mini player");
			TextView title = (TextView) findViewById(R.id.lbl_title_mini_player);
			TextView artist = (TextView) findViewById(R.id.lbl_artist_mini_player);
			title.setText(video.getTitle());
			artist.setText(video.getArtist());
			if (!TextUtils.isEmpty(video.getIconUrl())) {
				ImageView imageView = (ImageView) findViewById(R.id.img_mini_player);
				Picasso.with(getApplicationContext()).load(video.getIconUrl()).placeholder(R.drawable.ic_logo_gray).error(R.drawable.ic_logo_gray)
						.into(imageView);
			}
			btnFavorite.setChecked(video.isFavorite());
		} else {
			Logger.d(TAG, "activity not visible didnt update mini player");
		}
	}

	@Override
	public void onPlayerPreapering() {
		Logger.d(TAG, "onPlayerPreapering");
		updatePlayerState(getPlayerState());
	}

	@Override
	public void onPlayerStarted() {
		Logger.d(TAG, "onPlayerStarted");
		// Hides the loading overlay shown by onVideoSelected, then refreshes the button and starts
		// the progress loop.
		findViewById(R.id.group_progress).setVisibility(View.GONE);
		updatePlayerState(getPlayerState());
		initProgressTimers();
		mCurrentVideo.setFavorite(mCurrentVideo.isFavorite());
		btnFavorite.setChecked(mCurrentVideo.isFavorite());
	}

	/**
	 * The seek bar's maximum is the duration, which is shown as milliseconds, so seek-bar progress
	 * and seekTo use that same unit. Posting onEverySecond starts the once-a-second refresh loop.
	 */
	private void initProgressTimers() {
		if (isActivityVisible) {
			((TextView) findViewById(R.id.lbl_time_total)).setText(TimeUtils.convertFromMillisecond(coreService.getDuration()));

			mSeekBarProgress.setMax(coreService.getDuration());
			mSeekBarProgress.post(onEverySecond);
		}
	}

	@Override
	public void onPlayerError(int code) {
		Logger.d(TAG, "onPlayerError");
		findViewById(R.id.group_progress).setVisibility(View.GONE);
		updatePlayerState(getPlayerState());
		// Only HTTP_CODE_ERROR shows the connection message, and only while visible.
		if(code == Constants.HTTP_CODE_ERROR && isActivityVisible){
			DisplayUtils.showInfo(this, R.string.cant_play_video_error_internet);
		}
	}

	@Override
	public void onPlayerComplete() {
		Logger.d(TAG, "onPlayerComplete");
		updatePlayerState(getPlayerState());
	}

	@Override
	public void onPlayerPaused() {
		Logger.d(TAG, "onPlayerPaused");
		updatePlayerState(getPlayerState());
	}

	@Override
	public void onPlayerRetry(int numberOfRetry) {
		Logger.d(TAG, "onPlayerRetry");
		// Shows the loading overlay again while the service retries.
		findViewById(R.id.group_progress).setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps the latest progress and seeks only when the finger lifts, rather than on every move;
	 * any exception from seekTo, such as when no service is bound, is ignored.
	 */
	private SeekBar.OnSeekBarChangeListener ListenerSeekBarProgress = new SeekBar.OnSeekBarChangeListener() {

		int progress = 0;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			try {
				coreService.seekTo(progress);
			} catch (Exception e) {
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			this.progress = progress;
		}
	};

	/**
	 * Refreshes the seek bar and current-time label from the player's position, then schedules
	 * itself again after 1000 ms while the player is playing or paused. The loop stops once
	 * neither is true or the check throws.
	 */
	private Runnable onEverySecond = new Runnable() {

		@Override
		public void run() {

			if (mSeekBarProgress != null) {

				try {
					mSeekBarProgress.setProgress(coreService.getCurrentPosition());
					((TextView) findViewById(R.id.lbl_time_current)).setText(TimeUtils.convertFromMillisecond(coreService.getCurrentPosition()));
				} catch (Exception e) {
				}
			}
			try {
				if (coreService.isPlaying() || coreService.isPause()) {
					mSeekBarProgress.postDelayed(onEverySecond, 1000);
				}
			} catch (Exception e) {
			}
		}
	};

	@Override
	public void onPlayerNext(ArrayList<BaseVideo> baseVideos, int position) {
		Logger.d(TAG, "onPlayerNext");
		// Takes the list and position from the service, then reuses onVideoSelected, which updates
		// the UI and calls play with them.
		mVideoPosition = position;
		mVideoPlaylist = baseVideos;
		onVideoSelected(baseVideos.get(mVideoPosition));
	}

	@Override
	public void onPlayerPrev(ArrayList<BaseVideo> baseVideos, int position) {
		Logger.d(TAG, "onPlayerPrev");
		mVideoPosition = position;
		mVideoPlaylist = baseVideos;
		onVideoSelected(baseVideos.get(mVideoPosition));
	}

	@Override
	public void onPlayerUpdateUi(BaseVideo playerVideo) {
		// Only the mini player is refreshed; the playlist fields keep their values.
		mCurrentVideo = playerVideo;
		updateMiniPlayer(mCurrentVideo);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Logger.d(TAG, "surfaceChanged");
	}

	/**
	 * The surface is detached only while playing or paused; in any other state there is nothing to
	 * detach and only an error is logged.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.d(TAG, "surfaceDestroyed");
		isSurfaceCreated = false;
		if (isServiceBound && (coreService.isPlaying() || coreService.isPause())) {
			coreService.setDisplay(null);
		} else {
			Logger.e(TAG, "failed to set remove for media player");
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.d(TAG, "surfaceCreated");
		mVideoView.getHolder().addCallback(this);
		isSurfaceCreated = true;
		// Attaches the new surface only if the service is bound and playing or paused; otherwise
		// the connection callback attaches it later.
		if (isServiceBound && (coreService.isPlaying() || coreService.isPause())) {
			coreService.setDisplay(mVideoView);
		} else {
			Logger.e(TAG, "failed to set display for media player");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.action_menu, menu);
		mMenuItemShare = menu.findItem(R.id.action_share);
		mMenuItemSearch = menu.findItem(R.id.action_search);
		mMenuItemAdd = menu.findItem(R.id.action_add);
		mMenuItemAdd.setVisible(isShowAddPlaylist);

		searchView = (SearchView) MenuItemCompat.getActionView(mMenuItemSearch);
		searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchView.setOnQueryTextListener(this);

		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				// Closing the search pops the whole back stack, which removes the search fragment
				// and shows the page underneath again.
				searchView.onActionViewCollapsed();
				while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
					getSupportFragmentManager().popBackStackImmediate();
				}

				return true;
			}
		});
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onFocusChange(View view, boolean queryTextFocused) {
				// Losing focus with an empty query collapses the view. Otherwise the IME flags ask
				// the keyboard not to use its full-screen extract editor, with the no-fullscreen
				// flag added only from Honeycomb on.
				if (!queryTextFocused && TextUtils.isEmpty(searchView.getQuery())) {
					searchView.onActionViewCollapsed();
					searchView.setQuery("", false);
				} else {
					AutoCompleteTextView searchPlate = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
					int imeOptions = searchView.getImeOptions();
					imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						imeOptions |= EditorInfo.IME_FLAG_NO_FULLSCREEN;
					}
					searchPlate.setImeOptions(imeOptions);
				}
			}
		});

		searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.whitetheme_textfield_activated_holo_light);
		((ImageView) searchView.findViewById(R.id.search_button)).setImageResource(R.drawable.ic_action_search);

		// The standard menu items are added after the action items in the same menu.
		inflater.inflate(R.menu.standard_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch still falls through to super. Quit stops the service through finishApp and
		// then finishes the activity.
		switch (item.getItemId()) {
		case R.id.action_share:
			onShareClicked();
			break;
		case R.id.action_add:
			DisplayUtils.addPlaylist(getSupportFragmentManager());
			break;
		case R.id.menu_action_rate_us:
			onRateUsClicked();
			break;
		case R.id.menu_action_change_country:
			BoxTop100App
					.getGaTracker()
					.send(MapBuilder.createEvent(getString(R.string.analytics_category_ui_actions), getString(R.string.analytics_action_click),
							getString(R.string.analytics_event_label_change_country_menu), 1L).build());
			FragmentCountrySelector fragmentDialog = FragmentCountrySelector.newInstance();
			fragmentDialog.show(getSupportFragmentManager(), FragmentCountrySelector.FRAGMENT_TAG);
			break;
		case R.id.menu_action_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.menu_action_quit:
			BoxTop100App
					.getGaTracker()
					.send(MapBuilder.createEvent(getString(R.string.analytics_category_ui_actions), getString(R.string.analytics_action_click),
							getString(R.string.analytics_event_label_quit), 1L).build());
			finishApp();
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void onRateUsClicked() {
		BoxTop100App
				.getGaTracker()
				.send(MapBuilder.createEvent(getString(R.string.analytics_category_ui_actions), getString(R.string.analytics_action_click),
						getString(R.string.analytics_event_label_rate_us), 1L).build());
		DisplayUtils.showMarket(this);
	}

	public void onShareClicked() {
		BoxTop100App
				.getGaTracker()
				.send(MapBuilder.createEvent(getString(R.string.analytics_category_ui_actions), getString(R.string.analytics_action_click),
						getString(R.string.analytics_event_label_share), 1L).build());
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.Share_Subject));
		String message = null;
		// The track message is used only when the video has a non-empty artist, though it is
		// filled with the title; otherwise the generic message is sent.
		if (mCurrentVideo != null && !TextUtils.isEmpty(mCurrentVideo.getArtist())) {
			message = getString(R.string.Share_Message_With_Track, mCurrentVideo.getTitle());
		} else {
			message = getString(R.string.Share_Message_Without_Track);
		}
		if (!TextUtils.isEmpty(message)) {
			intent.putExtra(Intent.EXTRA_TEXT, message);
			startActivity(Intent.createChooser(intent, getString(R.string.Share_ChooseTitle)));
		}
	}

	/**
	 * Because mCurrentPage never holds the change-country position, reselecting it reopens the
	 * last content page, not the dialog.
	 */
	@Override
	public void onCountrySelected() {
		// restart drawer with new country
		initNavigationDrawer(mCurrentPage);
		onDrawerItemSelected(mCurrentPage);
	}

	@Override
	protected void onDrawerClosedListener() {
		showActionBarIcons(!isShowAddPlaylist, isShowAddPlaylist);
	}

	@Override
	protected void onDrawerOpenedListener() {
		showActionBarIcons(false, false);
	}

	/**
	 * Each item is checked for null because the drawer callbacks can run before
	 * onCreateOptionsMenu has stored the items.
	 */
	private void showActionBarIcons(boolean show, boolean showAddPlaylist) {
		if (mMenuItemShare != null) {
			mMenuItemShare.setVisible(show);
		}
		if (mMenuItemSearch != null) {
			mMenuItemSearch.setVisible(show);
		}
		if (mMenuItemAdd != null) {
			mMenuItemAdd.setVisible(showAddPlaylist);
		}
	}

	/**
	 * A submit passes the bundle under PARAM_SEARCH, while typing uses PARAM_QUERY. An existing
	 * search fragment receives the new query instead of being rebuilt, and it is put on the back
	 * stack only when not already visible, so repeated searches add one entry in total.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {

		Bundle data = new Bundle();
		data.putString(FragmentSearch.PARAM_SEARCH, query);

		Fragment searchFragment = getSupportFragmentManager().findFragmentByTag(FragmentSearch.FRAGMENT_TAG);

		if (searchFragment == null) {
			searchFragment = Fragment.instantiate(this, FragmentSearch.class.getName());
			searchFragment.setArguments(data);
		} else {
			((FragmentSearch) searchFragment).applyQuery(data);
		}

		if (!searchFragment.isVisible()) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_holder, searchFragment, FragmentSearch.FRAGMENT_TAG);
			ft.addToBackStack(FragmentSearch.FRAGMENT_TAG);
			ft.commit();
		}

		return true;
	}

	@Override
	public boolean onQueryTextChange(String query) {

		Bundle data = new Bundle();
		data.putString(FragmentSearch.PARAM_QUERY, query);

		Fragment searchFragment = getSupportFragmentManager().findFragmentByTag(FragmentSearch.FRAGMENT_TAG);

		if (searchFragment == null) {
			searchFragment = Fragment.instantiate(this, FragmentSearch.class.getName());
			searchFragment.setArguments(data);
		} else {
			((FragmentSearch) searchFragment).applyFilter(data);
		}
		
		if (!searchFragment.isVisible()) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_holder, searchFragment, FragmentSearch.FRAGMENT_TAG);
			ft.addToBackStack(FragmentSearch.FRAGMENT_TAG);
			ft.commit();
		}

		return true;
	}

	@Override
	public void closeSearchAndKeyboard() {
		// The keyboard is hidden through the focused view's window token; with no focused view,
		// only the search view is collapsed.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		IBinder windowToken = null;

		if (getCurrentFocus() != null) {
			windowToken = getCurrentFocus().getWindowToken();
		}

		if (windowToken != null) {
			imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
		}

		if (searchView != null) {
			searchView.onActionViewCollapsed();
		}
	}

	@Override
	public void onVideoSelectedWithList(int position, List<BaseVideo> baseVideos) {
		mVideoPosition = position;
		// The list must be an ArrayList, since the cast fails with a ClassCastException for any
		// other List type.
		mVideoPlaylist = (ArrayList<BaseVideo>) baseVideos;
		onVideoSelected(baseVideos.get(mVideoPosition));
	}

	@Override
	public void onPlaylistSelected(BaseVideo baseVideo, Playlist playlist) {
		DisplayUtils.showInfo(this, MessageFormat.format(getString(R.string.playlist_video_added), baseVideo.getTitle(), playlist.getTitle()));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Any exception thrown while restoring state is caught and ignored, so the activity
		// continues with whatever state was restored before the throw.
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {

		}
	}
}
