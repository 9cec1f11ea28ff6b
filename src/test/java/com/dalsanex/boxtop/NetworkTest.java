/*
 * Drives MainActivity and LyricsActivity under Robolectric against the StubServer that AppHarness
 * runs, covering the genre chart pages, the search page, the lyrics screen and the once-a-day
 * session check with its update dialog. Each test launches through AppHarness and finds views by
 * fragment tag. It then calls AppHarness.settle or waitFor so queued work finishes, and compares
 * what the views show with lists built from the server's own song data. The server's latest
 * version is set to 1 before and after every test, so only tests that raise it see an update
 * offer.
 */
package com.dalsanex.boxtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.boxtop.fragment.FragmentDialogUpdate;
import com.dalsanex.boxtop.helpers.AppProfile;
import com.dalsanex.boxtop.model.BaseVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer;

/** The chart, search, lyrics and the daily session, through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	/**
	 * Set by each test from AppHarness.launch and read by the page helpers below, so those helpers
	 * only work after a test has launched the activity.
	 */
	private MainActivity activity;

	@Before
	public void start() {
		// Resetting before the test keeps a version raised earlier from opening the update dialog
		// on launch.
		AppHarness.server().setLatestVersion(1);
	}

	@After
	public void restoreServerVersion() {
		// Reset again afterwards, since both session tests raise the version to 2.
		AppHarness.server().setLatestVersion(1);
	}

	@Test
	public void genreChartsShowTheCountrysRankedSongs() {
		activity = AppHarness.launch();
		// The default chart is country us with no genre filter, so it must list every us song in
		// the same order as the server's song list; the first row's txt_count reads 1, so ranks
		// count from one.
		assertEquals(chart("us", null), titles(grid("genre")));
		assertEquals("1", ((TextView) row(grid("genre"), 0).findViewById(R.id.txt_count)).getText().toString());
		// This drawer row switches the genre page: the header must read Pop while the chart is
		// filtered by genre "14".
		openDrawer(9);
		assertEquals("Pop", pageText("genre", android.R.id.text1));
		assertEquals(chart("us", "14"), titles(grid("genre")));
	}

	@Test
	public void chartFailureShowsErrorAndRefreshReloads() {
		activity = AppHarness.launch();
		// Stopping the server before the drawer tap makes the chart request fail, which the page
		// reports with the error text and a visible refresh button.
		AppHarness.stopServer();
		openDrawer(10);
		assertEquals(activity.getString(R.string.empty_view_error), pageText("genre", R.id.emptyViewText));
		View refresh = page("genre").getView().findViewById(R.id.emptyButtonRefresh);
		assertEquals(View.VISIBLE, refresh.getVisibility());
		// The server is obtained from AppHarness again before the refresh click, so the reload
		// that follows can load the chart for genre 21.
		AppHarness.server();
		refresh.performClick();
		AppHarness.settle();
		assertEquals(chart("us", "21"), titles(grid("genre")));
	}

	@Test
	public void emptyChartShowsNoResultAndRefresh() {
		activity = AppHarness.launch();
		// The server's chart for this drawer row is empty, so the page shows the no-result text
		// instead of the error text, still with a refresh button.
		openDrawer(12);
		assertEquals(activity.getString(R.string.empty_view_no_result), pageText("genre", R.id.emptyViewText));
		assertEquals(View.VISIBLE, page("genre").getView().findViewById(R.id.emptyButtonRefresh).getVisibility());
	}

	@Test
	public void searchShowsSuggestionsThenResultsThatPlay() {
		activity = AppHarness.launch();
		// The search view is the action view of the options menu's search item, reached through
		// the activity's shadow.
		SearchView search = (SearchView) MenuItemCompat.getActionView(shadowOf(activity).getOptionsMenu().findItem(R.id.action_search));
		// Typing without submitting (false) asks for suggestions, which fill the grid as plain
		// strings.
		search.setQuery("north", false);
		AppHarness.settle();
		GridView grid = grid("FragmentSearch");
		String suggestion = (String) grid.getAdapter().getItem(0);
		assertTrue(suggestion.toLowerCase().contains("north"));

		// Clicking a suggestion runs the search, after which the same grid holds BaseVideo results
		// whose rows have a filled duration.
		grid.performItemClick(row(grid, 0), 0, 0);
		AppHarness.settle();
		BaseVideo first = (BaseVideo) grid.getAdapter().getItem(0);
		assertTrue(first.getTitle().contains("Northbound"));
		assertFalse(((TextView) row(grid, 0).findViewById(R.id.txt_duration)).getText().toString().isEmpty());

		// The query is typed, settled, then submitted; the submitted search replaces the
		// suggestions with video results.
		search.setQuery("Nova Lane", false);
		AppHarness.settle();
		search.setQuery("Nova Lane", true);
		AppHarness.settle();
		assertTrue(((BaseVideo) grid.getAdapter().getItem(0)).getTitle().contains("Paper Satellites"));
		grid.performItemClick(row(grid, 0), 0, 0);
		// Playback starts in the service asynchronously, so the test waits for isPlaying before
		// reading the mini player title.
		AppHarness.waitFor(() -> AppHarness.coreService().isPlaying());
		assertEquals(((BaseVideo) grid.getAdapter().getItem(0)).getTitle(),
				((TextView) activity.findViewById(R.id.lbl_title_mini_player)).getText().toString());

		// A query joining two artists with an ampersand must still find results: exactly two, with
		// the song found earlier in second place.
		search.setQuery("Kid Meridian & Nova Lane", false);
		AppHarness.settle();
		search.setQuery("Kid Meridian & Nova Lane", true);
		AppHarness.settle();
		assertEquals(2, grid.getAdapter().getCount());
		assertTrue(((BaseVideo) grid.getAdapter().getItem(1)).getTitle().contains("Paper Satellites"));

		// Clearing the query leaves the page showing the search prompt in empty_text.
		search.setQuery("", false);
		AppHarness.settle();
		assertEquals(activity.getString(R.string.empty_view_search), pageText("FragmentSearch", R.id.empty_text));
	}

	@Test
	public void lyricsButtonShowsTheSongsLyricsOrNoResult() {
		activity = AppHarness.launch();
		GridView chart = grid("genre");
		// The lyrics button works on the song now playing, so a chart song is started first.
		chart.performItemClick(row(chart, 1), 1, 1);
		AppHarness.waitFor(() -> AppHarness.coreService().isPlaying());
		activity.findViewById(R.id.btn_lyrics).performClick();
		// The lyrics activity is not started for real; the intent the button fired is taken from
		// the shadow and replayed in lyrics().
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LyricsActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(lyrics(intent).contains("Seven hundred miles to go"));

		// The same intent is reused with PARAM_VIDEO swapped for a song the server has no lyrics
		// for, with only title and artist set.
		StubServer.Song missing = AppHarness.server().songs().stream().filter(s -> !s.hasLyrics()).findFirst().get();
		intent.putExtra("PARAM_VIDEO", (Parcelable) new BaseVideo(missing.title(), missing.artist(), null, null, null, null, null));
		assertTrue(lyrics(intent).contains(activity.getString(R.string.lyrics_no_result)));
	}

	@Test
	public void dailySessionWithTheSameVersionOffersNoUpdateAndRunsOnceADay() {
		activity = AppHarness.launch();
		// Launch records the session time, and with the server at version 1 no update dialog is
		// added.
		assertTrue(AppProfile.getInstance().getLastCreateSession() > 0);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(FragmentDialogUpdate.FRAGMENT_TAG));

		// After raising the version, a second activity created on the same day still shows no
		// dialog, because the session already ran today.
		AppHarness.server().setLatestVersion(2);
		MainActivity sameDay = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHarness.settle();
		assertNull(sameDay.getSupportFragmentManager().findFragmentByTag(FragmentDialogUpdate.FRAGMENT_TAG));
	}

	@Test
	public void dailySessionWithANewerVersionOpensTheUpdateDialog() {
		// The version is raised before launch, so the first session of the day sees a newer
		// version and shows the dialog.
		AppHarness.server().setLatestVersion(2);
		activity = AppHarness.launch();
		Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(FragmentDialogUpdate.FRAGMENT_TAG);
		assertTrue(dialog.isVisible());
		// Accepting opens the app's store page and finishes the activity.
		dialog.getView().findViewById(R.id.btn_yes).performClick();
		assertEquals("market://details?id=com.dalsanex.boxtop", shadowOf(activity).getNextStartedActivity().getData().toString());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Builds and runs a LyricsActivity from the intent and returns the data last loaded into its
	 * WebView, where both the lyrics and the no-result text end up.
	 */
	private String lyrics(Intent intent) {
		LyricsActivity lyrics = Robolectric.buildActivity(LyricsActivity.class, intent).setup().get();
		AppHarness.settle();
		return shadowOf((WebView) lyrics.findViewById(R.id.webView)).getLastLoadData().data;
	}

	/**
	 * Expected chart titles from the server's song list: songs listed for the country and, when
	 * genre is non-null, also tagged with that genre; chart("us", null) keeps every song whose
	 * countries include us.
	 */
	private List<String> chart(String country, String genre) {
		return AppHarness.server().songs().stream()
				.filter(s -> s.countries().contains(country) && (genre == null || s.genres().contains(genre)))
				.map(StubServer.Song::title).collect(Collectors.toList());
	}

	/**
	 * Selects a left drawer row by position through AppHarness.tap.
	 */
	private void openDrawer(int position) {
		AppHarness.tap((ListView) activity.findViewById(R.id.left_drawer), position);
	}

	private Fragment page(String tag) {
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private String pageText(String tag, int id) {
		return ((TextView) page(tag).getView().findViewById(id)).getText().toString();
	}

	/**
	 * Every page fragment uses the id grid for its list, so the tag alone picks which page is
	 * read.
	 */
	private GridView grid(String tag) {
		return (GridView) page(tag).getView().findViewById(R.id.grid);
	}

	/**
	 * Builds a fresh row view from the adapter instead of reading an on-screen child, so it works
	 * whether or not the grid has been laid out.
	 */
	private static View row(GridView grid, int position) {
		return grid.getAdapter().getView(position, null, grid);
	}

	/**
	 * Reads every adapter item as a BaseVideo, in order; a grid still holding suggestion strings
	 * would fail the cast.
	 */
	private static List<String> titles(GridView grid) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			titles.add(((BaseVideo) grid.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}
}
