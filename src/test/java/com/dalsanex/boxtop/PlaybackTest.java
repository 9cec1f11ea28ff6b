/*
 * Exercises playback through MainActivity and its player service under Robolectric: starting chart
 * songs, mini player and notification controls, audio focus and noisy events, full-screen resize,
 * the offline copy, shuffle and repeat, and retries when streams fail. ShadowMediaPlayer's media
 * info provider decides which data sources prepare, and a null answer makes a source fail. Helpers
 * read the service's private fields currentPlayer, multiPlayer, isPrepering and its task fields by
 * reflection to find the live MediaPlayer and tell when preparing is over. Tests settle or wait
 * after every action, and the server is stopped after each test.
 */
package com.dalsanex.boxtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalsanex.boxtop.helpers.AppProfile;
import com.dalsanex.boxtop.loaders.FileDownloadTask;
import com.dalsanex.boxtop.model.BaseVideo;
import com.dalsanex.boxtop.provider.Contract;
import com.dalsanex.boxtop.utils.DeviceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	/**
	 * Both are set by launch(); grid is the chart grid of the first page, and chart(int) reads its
	 * items.
	 */
	private MainActivity activity;
	private GridView grid;

	@After
	public void tearDown() {
		// Stops the server after every test, including tests that already stopped it partway
		// through.
		AppHarness.stopServer();
	}

	@Test
	public void tappedChartSongPlaysAndIsShown() {
		BaseVideo song = launchAndPlay(1);
		assertEquals(song.getTitle(), text(R.id.lbl_title_mini_player));
		assertEquals(song.getArtist(), text(R.id.lbl_artist_mini_player));
		assertTrue(checked(R.id.btn_play));
		// The total label and the seek bar describe the same length, since the bar's maximum
		// equals AppHarness.MEDIA_DURATION_MS.
		assertEquals("03:00", text(R.id.lbl_time_total));
		SeekBar seekBar = activity.findViewById(R.id.seekBar1);
		assertEquals(AppHarness.MEDIA_DURATION_MS, seekBar.getMax());
		String before = text(R.id.lbl_time_current);
		// Running the main looper five seconds ahead lets the progress updates move the current
		// time and the seek bar.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNotEquals(before, text(R.id.lbl_time_current));
		assertTrue(seekBar.getProgress() > 0);
		// The service runs in the foreground, and its notification carries the song title.
		assertEquals(song.getTitle(), shadowOf(AppHarness.service.get()).getLastForegroundNotification()
				.extras.getString(Notification.EXTRA_TITLE));
		// Playing a song stores it in the station table with a positive last_played, exactly one
		// row for this title.
		try (Cursor c = activity.getContentResolver().query(Contract.Station.CONTENT_URI, null,
				"title=? AND last_played > 0", new String[] {song.getTitle()}, null)) {
			assertEquals(1, c.getCount());
		}
	}

	@Test
	public void playerButtonsPauseResumeSkipAndSeek() {
		BaseVideo song = launchAndPlay(1);
		// btn_play toggles: one click pauses the MediaPlayer and unchecks the button, and the next
		// restarts playback and checks it.
		click(R.id.btn_play);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player()).getState());
		assertFalse(checked(R.id.btn_play));
		click(R.id.btn_play);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());
		assertTrue(checked(R.id.btn_play));
		// Forward from row 1 plays row 2 and backward returns to row 1; each step is waited for
		// because switching songs prepares a new player.
		click(R.id.btn_forward);
		waitPlaying(chart(2));
		assertEquals(chart(2).getTitle(), text(R.id.lbl_title_mini_player));
		click(R.id.btn_backward);
		waitPlaying(song);
		SeekBar seekBar = activity.findViewById(R.id.seekBar1);
		// The seek follows the order of a user drag (start, a user progress change, stop), then
		// the looper runs so it lands; 90000 ms is checked with 100 ms tolerance.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(seekBar);
		listener.onProgressChanged(seekBar, 90000, true);
		listener.onStopTrackingTouch(seekBar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(90000, player().getCurrentPosition(), 100);
	}

	@Test
	public void shuffleAndRepeatAreKeptAcrossStarts() {
		activity = AppHarness.launch();
		// Both toggles are saved, and a second launch must show them still checked.
		click(R.id.btn_shuffle);
		click(R.id.btn_repeat);
		activity = AppHarness.launch();
		assertTrue(checked(R.id.btn_shuffle));
		assertTrue(checked(R.id.btn_repeat));
	}

	@Test
	public void resizeGoesFullScreenLandscapeAndBack() {
		launchAndPlay(1);
		// Resize asks for landscape and hides the action bar; the orientation request alone does
		// not change the configuration here, so a landscape configuration is applied through the
		// controller next.
		click(R.id.btn_resize);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertFalse(activity.getSupportActionBar().isShowing());
		Configuration land = new Configuration(activity.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// configurationChange returns the activity that now handles the configuration, so the
		// field is reassigned.
		activity = AppHarness.activity.configurationChange(land).get();
		AppHarness.settle();
		assertEquals(View.GONE, activity.findViewById(R.id.group_player).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.group_mini_player).getVisibility());
		// In full screen, back leaves full screen rather than the activity: the bar and the player
		// group return, orientation goes back to sensor, and playback keeps running.
		activity.onBackPressed();
		assertTrue(activity.getSupportActionBar().isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.group_player).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
		assertTrue(AppHarness.coreService().isPlaying());
	}

	@Test
	public void playerEventsRetryAdvanceDuckAndPause() {
		BaseVideo song = launchAndPlay(1);
		// An IO error retries the same song with its second stream (result 1), keeping the title
		// shown.
		shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		AppHarness.waitFor(() -> isPlaying(stream(song, 1)));
		assertEquals(song.getTitle(), text(R.id.lbl_title_mini_player));
		// Completion advances to the next chart row.
		shadowOf(player()).invokeCompletionListener();
		waitPlaying(chart(2));
		// The listener comes from the service's last focus request, so the calls below go straight
		// to the service's handler.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(
				(AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
		// Ducking lowers the left volume to 0.2 and gain restores 1.0; a transient loss pauses,
		// and gain resumes the same song.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		assertEquals(0.2f, shadowOf(player()).getLeftVolume(), 0.001);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(1.0f, shadowOf(player()).getLeftVolume(), 0.001);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(AppHarness.coreService().isPlaying());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		waitPlaying(chart(2));
		// The noisy broadcast pauses without releasing the player, while a full focus loss after
		// resuming releases it and leaves currentPlayer null.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		AppHarness.settle();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player()).getState());
		assertFalse(checked(R.id.btn_play));
		click(R.id.btn_play);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertNull(player());
	}

	@Test
	public void notificationButtonsPauseResumeAndSkip() {
		launchAndPlay(1);
		// pressNotification checks the button's icon before clicking: pause while playing, play
		// while paused; 0 skips the check.
		pressNotification(R.id.btn_stop, R.drawable.ic_notification_pause);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player()).getState());
		pressNotification(R.id.btn_stop, R.drawable.ic_notification_play);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());
		assertTrue(checked(R.id.btn_play));
		pressNotification(R.id.btn_next, 0);
		waitPlaying(chart(2));
		assertEquals(chart(2).getTitle(), text(R.id.lbl_title_mini_player));
	}

	@Test
	public void offlineCopyPlaysFromFileShowsLabelAndIsDeleted() throws IOException {
		BaseVideo song = launchAndPlay(1);
		// startCacheVideo returns true once the download starts, and the toast then moves from the
		// start text to the downloaded text.
		assertTrue(AppHarness.coreService().startCacheVideo());
		assertEquals(activity.getString(R.string.offline_mode_start_downloading), ShadowToast.getTextOfLatestToast());
		AppHarness.waitFor(() -> activity.getString(R.string.offline_mode_file_downloaded).equals(ShadowToast.getTextOfLatestToast()));
		File file = offlineFile(song);
		// The saved file must have the server's full size and no open descriptor in this process,
		// so the download has closed it.
		assertEquals(StubServer.VIDEO_FILE_SIZE, file.length());
		assertFalse(isOpen(file));
		// With the server stopped, the recent page can only play the song from the local file.
		AppHarness.stopServer();
		((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
		AppHarness.settle();
		GridView recent = (GridView) activity.getSupportFragmentManager().findFragmentByTag("recent").getView().findViewById(R.id.grid);
		View row = recent.getChildAt(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.txt_offline).getVisibility());
		recent.performItemClick(row, 0, 0);
		AppHarness.waitFor(() -> player() != null && shadowOf(player()).getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(player()).getDataSource());
		// The row's more menu has three entries; the third deletes the offline file and toasts the
		// title followed by the delete text.
		row.findViewById(R.id.btn_more).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(3, menu.getCount());
		menu.performItemClick(null, 2, 2);
		assertFalse(file.exists());
		assertEquals(song.getTitle() + activity.getString(R.string.offline_mode_delete_file), ShadowToast.getTextOfLatestToast());
		// The cache directory only deletes when empty, proving the file was its only entry, and a
		// freshly built row hides the offline label.
		assertTrue(DeviceUtils.getCacheDir().delete());
		assertEquals(View.GONE, recent.getAdapter().getView(0, null, recent).findViewById(R.id.txt_offline).getVisibility());
	}

	/**
	 * Scans this process's open descriptors under /proc/self/fd, resolving each link, to tell
	 * whether the file is still open; this relies on procfs being present.
	 */
	private static boolean isOpen(File file) throws IOException {
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (fd.getCanonicalFile().equals(file.getCanonicalFile())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void offlineCopyRefusesWithoutStorageSpaceOrWhileBusyAndReportsFailure() {
		launchAndPlay(1);
		// Each refusal returns false with its own toast: unmounted storage, too little free space,
		// then a download already running.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertCacheRefused(activity.getString(R.string.offline_mode_device_unmounted));
		DeviceUtils.createDirectoryToFiles(); // as the app's start does while unmounted
		// Creating the directory while unmounted must not make the playing row show an offline
		// copy.
		assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.txt_offline).getVisibility());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DeviceUtils.createDirectoryToFiles();
		// Few free blocks are registered for the cache directory, which brings the
		// not-enough-space toast with 100 as its argument; the larger figures registered next pass
		// the check.
		ShadowStatFs.registerStats(DeviceUtils.getCacheDir(), 1000, 10, 10);
		assertCacheRefused(activity.getString(R.string.offline_mode_not_enough_space, 100));
		ShadowStatFs.registerStats(DeviceUtils.getCacheDir(), 1000000, 500000, 500000);
		// With storage and space fine but the server stopped, the download starts and then ends in
		// the error toast.
		AppHarness.stopServer();
		assertTrue(AppHarness.coreService().startCacheVideo());
		AppHarness.waitFor(() -> activity.getString(R.string.offline_mode_error).equals(ShadowToast.getTextOfLatestToast()));
		// The static isDownloading flag is set by hand to make a download look busy, then reset so
		// it does not carry into other tests.
		FileDownloadTask.isDownloading = true;
		assertCacheRefused(activity.getString(R.string.offline_mode_in_progress_try_again));
		FileDownloadTask.isDownloading = false;
	}

	private void assertCacheRefused(String toast) {
		assertFalse(AppHarness.coreService().startCacheVideo());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nextAndPreviousAtTheListEndsFollowRepeat() {
		// A negative position counts from the end, so with 10 rows -1 picks row 9.
		BaseVideo last = launchAndPlay(-1);
		// Each repeat click toggles it (on, off, on). Without repeat, forward at the last row and
		// backward at row 0 leave the current song on its first stream; with repeat they wrap to
		// row 0 and to the last row.
		click(R.id.btn_forward);
		assertTrue(isPlaying(stream(last, 0)));
		click(R.id.btn_repeat);
		click(R.id.btn_forward);
		waitPlaying(chart(0));
		click(R.id.btn_repeat);
		click(R.id.btn_backward);
		assertTrue(isPlaying(stream(chart(0), 0)));
		click(R.id.btn_repeat);
		click(R.id.btn_backward);
		waitPlaying(last);
	}

	@Test
	public void shuffleNeverRepeatsThePosition() {
		launchAndPlay(1);
		click(R.id.btn_shuffle);
		// Alternating forward and backward 60 times under shuffle, the stored playlist position
		// must change on every click, backward included.
		for (int i = 0; i < 60; i++) {
			int before = AppProfile.getInstance().getCurrentPlaylistPosition();
			activity.findViewById(i % 2 == 0 ? R.id.btn_forward : R.id.btn_backward).performClick();
			assertNotEquals(before, AppProfile.getInstance().getCurrentPlaylistPosition());
		}
		// Only after the loop does the test wait, for the song at the final position.
		waitPlaying(chart(AppProfile.getInstance().getCurrentPlaylistPosition()));
	}

	@Test
	public void failedStreamsAreRetriedThroughTheSearchResultsThenUpToTheCap() throws Exception {
		launch();
		// Every stream fails to prepare, and tried records each data source in the order it was
		// tried.
		List<DataSource> tried = failEveryStream();
		BaseVideo song = chart(1);
		grid.performItemClick(null, 1, 1);
		AppHarness.waitFor(() -> activity.getString(R.string.cant_play_video_error).equals(ShadowToast.getTextOfLatestToast()));
		// Without an offline file, each of the song's video ids is tried once in result order,
		// then the can't-play toast appears and play is unchecked.
		assertEquals(videoIds(song).size(), tried.size());
		for (int i = 0; i < tried.size(); i++) {
			assertEquals(DataSource.toDataSource(stream(song, i)), tried.get(i));
		}
		assertFalse(checked(R.id.btn_play));
		// With an empty file at the offline path, the relaunched attempt stops after 11 tries.
		assertTrue(offlineFile(song).createNewFile());
		launch();
		tried = failEveryStream();
		// Clearing toasts keeps the earlier can't-play toast from ending the next wait at once.
		ShadowToast.reset();
		grid.performItemClick(null, 1, 1);
		AppHarness.waitFor(() -> activity.getString(R.string.cant_play_video_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, tried.size());
	}

	@Test
	public void switchingSongDuringTheUrlLookupPlaysOnlyTheNewSong() throws Exception {
		launch();
		grid.performItemClick(null, 1, 1);
		// After the first task's background work, main-looper tasks run one at a time until the
		// service creates youtubeUrlTask, so the second song is picked while that lookup is still
		// pending.
		awaitTask("top100YoutubeTask");
		while (field(AppHarness.service.get(), "youtubeUrlTask") == null) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		awaitTask("youtubeUrlTask");
		List<DataSource> tried = new ArrayList<>();
		// From here every source prepares and is recorded, so the assertion shows only the new
		// song's first stream reached the player, none of row 1's.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			tried.add(ds);
			return new ShadowMediaPlayer.MediaInfo(AppHarness.MEDIA_DURATION_MS, 0);
		});
		grid.performItemClick(null, 2, 2);
		waitPlaying(chart(2));
		assertEquals(List.of(DataSource.toDataSource(stream(chart(2), 0))), tried);
	}

	@Test
	public void notificationPauseAndResumeDuringTheSearchThenPlays() {
		launch();
		grid.performItemClick(null, 1, 1);
		// Pause, then resume, called directly so that no looper run lets the search end in between.
		for (int command = 2; command > 0; command--) {
			AppHarness.service.get().onStartCommand(new Intent().putExtra("param_notification_command", command), 0, command);
		}
		waitPlaying(chart(1));
	}

	@Test
	public void notificationPauseAndResumeDuringACallPlaysTheSongAgain() {
		BaseVideo song = launchAndPlay(1);
		// A transient focus loss, as during a call, pauses playback; the notification pause and
		// play must still bring the same song back.
		shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener
				.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		pressNotification(R.id.btn_stop, R.drawable.ic_notification_pause);
		pressNotification(R.id.btn_stop, R.drawable.ic_notification_play);
		waitPlaying(song);
	}

	@Test
	public void invalidStateErrorPlaysTheSameSongAgain() {
		BaseVideo song = launchAndPlay(1);
		MediaPlayer failed = player();
		// This error code makes the service build a new player for the same song's first stream;
		// the wait checks that the player object changed, and the check after settle shows it
		// stays playing.
		shadowOf(failed).invokeErrorListener(-38, 0);
		AppHarness.waitFor(() -> player() != failed && isPlaying(stream(song, 0)));
		AppHarness.settle();
		assertTrue(isPlaying(stream(song, 0)));
		assertEquals(song.getTitle(), text(R.id.lbl_title_mini_player));
	}

	/** Waits for the service's task to finish its work, leaving its result queued for the main looper. */
	private static void awaitTask(String name) throws Exception {
		((AsyncTask<?, ?, ?>) field(AppHarness.service.get(), name)).get();
	}

	/**
	 * Installs a provider that answers null for every data source, so every stream fails, and
	 * returns the live list of sources tried.
	 */
	private List<DataSource> failEveryStream() {
		List<DataSource> tried = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			tried.add(ds);
			return null;
		});
		return tried;
	}

	/**
	 * The offline copy's path is the cache directory plus title-artist.mp4, so title A and artist
	 * B give A-B.mp4.
	 */
	private static File offlineFile(BaseVideo song) {
		return new File(DeviceUtils.getCacheDir(), song.getTitle() + "-" + song.getArtist() + ".mp4");
	}

	private void pressNotification(int button, int icon) {
		// The player notification is looked up under id 100 and its big view inflated, so a button
		// click sends that button's intent.
		Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
		View view = n.bigContentView.apply(RuntimeEnvironment.getApplication(), null);
		if (icon != 0) {
			assertEquals(icon, shadowOf(((ImageView) view.findViewById(button)).getDrawable()).getCreatedFromResId());
		}
		// Started services are cleared first so getNextStartedService returns the intent from this
		// click, which is then delivered to the service by hand.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		view.findViewById(button).performClick();
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		AppHarness.service.withIntent(sent).startCommand(0, 2);
		AppHarness.settle();
	}

	private void launch() {
		activity = AppHarness.launch();
		grid = activity.findViewById(R.id.grid);
		AppHarness.waitFor(() -> grid.getCount() > 1);
	}

	private BaseVideo launchAndPlay(int position) {
		launch();
		int at = position < 0 ? grid.getCount() + position : position;
		BaseVideo song = chart(at);
		grid.performItemClick(null, at, at);
		waitPlaying(song);
		return song;
	}

	private BaseVideo chart(int position) {
		return (BaseVideo) grid.getItemAtPosition(position);
	}

	private static List<String> videoIds(BaseVideo video) {
		return AppHarness.server().songs().stream().filter(s -> s.title().equals(video.getTitle())).findFirst().get().videoIds();
	}

	/**
	 * URL of the song's video id at index result, where 0 is the first stream tried.
	 */
	private static String stream(BaseVideo video, int result) {
		return StubServer.streamUrl(videoIds(video).get(result));
	}

	private void waitPlaying(BaseVideo video) {
		AppHarness.waitFor(() -> isPlaying(stream(video, 0)));
	}

	/**
	 * A URL counts as playing only when the live player is STARTED on it and the service's
	 * isPrepering flag is false, so a player caught mid-switch does not count.
	 */
	private boolean isPlaying(String url) {
		MediaPlayer mp = player();
		return mp != null && shadowOf(mp).getState() == ShadowMediaPlayer.State.STARTED
				&& DataSource.toDataSource(url).equals(shadowOf(mp).getDataSource())
				&& !(Boolean) field(AppHarness.service.get(), "isPrepering");
	}

	/**
	 * The live MediaPlayer sits two levels down, in the service's currentPlayer and then its
	 * multiPlayer; null when there is no current player.
	 */
	private MediaPlayer player() {
		Object p = field(AppHarness.service.get(), "currentPlayer");
		return p == null ? null : (MediaPlayer) field(p, "multiPlayer");
	}

	/**
	 * Reads a field declared on the object's own class, not an inherited one; any reflection
	 * failure becomes an IllegalStateException.
	 */
	private static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Settles after each click so the service's queued work is done before the next check.
	 */
	private void click(int id) {
		activity.findViewById(id).performClick();
		AppHarness.settle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean checked(int id) {
		return ((Checkable) activity.findViewById(id)).isChecked();
	}
}
