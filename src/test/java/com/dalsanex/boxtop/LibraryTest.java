/*
 * Drives the library screens through MainActivity against the StubServer chart. It covers
 * favorites, the recently played list, and playlists created, renamed, filled, shared and deleted.
 * It also covers dialogs that survive a rotation or a killed process, and checks that CursorHelper
 * closes its cursors and can remove a song after a parcel round trip. setUp launches the app
 * afresh for each test, and tearDown stops the server. Helpers address grid rows by position and
 * drawer rows by index, so the expected lists depend on the stub data and the drawer order.
 */
package com.dalsanex.boxtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.boxtop.model.BaseVideo;
import com.dalsanex.boxtop.model.Playlist;
import com.dalsanex.boxtop.provider.CursorHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	/**
	 * Song titles from the stub chart: PAPER is chart row 0 and NORTH is row 1. On list pages each
	 * title is followed by its artist line.
	 */
	private static final String PAPER = "Paper Satellites (feat. Kid Meridian)";
	private static final String NORTH = "Northbound";
	private MainActivity a;

	@Before
	public void setUp() {
		a = AppHarness.launch();
	}

	@After
	public void tearDown() {
		AppHarness.stopServer();
	}

	@Test
	public void favoritesFromHeartAndMenusListedByTitleUnmarkedAndPlayed() {
		// Plays NORTH, then favorites it from the player's heart.
		play(1);
		a.findViewById(R.id.btn_favorite).performClick();
		assertEquals(NORTH + " added to favorites", ShadowToast.getTextOfLatestToast());
		back();
		// The first popup item on chart row 0 marks PAPER as favorite.
		more(0, 0);
		SearchView search = (SearchView) MenuItemCompat.getActionView(shadowOf(a).getOptionsMenu().findItem(R.id.action_search));
		search.setIconified(false);
		// The query is set without submitting and settled, then submitted; the results page's row
		// 0 is favorited next.
		search.setQuery("Glass Canyon", false);
		AppHarness.settle();
		search.setQuery("Glass Canyon", true);
		AppHarness.settle();
		more(0, 0);
		// Drawer row 5 opens Favorites. The page lists its title, then each song's title and
		// artist, ordered by title: G, N, P.
		drawer(5);
		assertEquals(Arrays.asList("Favorites", "Glass Canyon", "Static Orchard", NORTH, "The Harbor Lights", PAPER, "Nova Lane"), page());
		// Row 1 is NORTH; on this page the first popup item unmarks it.
		more(1, 0);
		assertEquals(Arrays.asList("Favorites", "Glass Canyon", "Static Orchard", PAPER, "Nova Lane"), page());
		// Row 1 is now PAPER, so the mini player shows PAPER with the heart checked.
		play(1);
		assertEquals(PAPER, ((TextView) a.findViewById(R.id.lbl_title_mini_player)).getText().toString());
		assertTrue(((Checkable) a.findViewById(R.id.btn_favorite)).isChecked());
	}

	@Test
	public void recentListsPlayedSongsNewestFirstAndPlaysFromThere() {
		// Plays PAPER, returns from the search page, then plays NORTH.
		play(0);
		back();
		play(1);
		drawer(4);
		// Drawer row 4 is Recent, newest first: NORTH, played last, leads.
		assertEquals(Arrays.asList("Recent", NORTH, "The Harbor Lights", PAPER, "Nova Lane"), page());
		play(1);
		// Playing row 1 (PAPER) moves it to the top.
		assertEquals(Arrays.asList("Recent", PAPER, "Nova Lane", NORTH, "The Harbor Lights"), page());
		more(1, 0);
		// On this page too, the first popup item marks row 1's song as favorite.
		assertTrue(CursorHelper.getVideoFromDb(NORTH, "The Harbor Lights").isFavorite());
	}

	@Test
	public void playlistsCreatedSongsAddedOnceOpenedRemovedAndBack() {
		drawer(6);
		// The empty view of the playlists page opens the add-playlist dialog.
		a.findViewById(R.id.content_holder).findViewById(R.id.emptyView).performClick();
		AppHarness.settle();
		answer("");
		// An empty name shows a toast and leaves the dialog open; a valid name closes it.
		assertEquals("Please enter a playlist name", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		answer("Road");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(a).clickMenuItem(R.id.action_add);
		AppHarness.settle();
		answer("Gym");
		// Playlists are listed by name, each followed by its song count.
		assertEquals(Arrays.asList("Playlists", "Gym", "0", "Road", "0"), page());

		// On drawer row 8's chart, popup item 1 opens the playlist chooser.
		drawer(8);
		more(0, 1);
		// Chooser row 0 is New playlist; entering Road again creates no second Road, as the next
		// list shows.
		AppHarness.tap(dialogList(), 0);
		answer("Road");
		more(0, 1);
		assertEquals(Arrays.asList("New playlist", "Gym", "Road"), AppHarness.texts(dialogList()));
		// Row 2 is Road.
		AppHarness.tap(dialogList(), 2);
		assertEquals(PAPER + " added to Road", ShadowToast.getTextOfLatestToast());
		play(0);
		// Adding the same song again from the player's add button leaves Road with one song, as
		// the counts below show.
		a.findViewById(R.id.btn_add).performClick();
		AppHarness.settle();
		AppHarness.tap(dialogList(), 2);
		drawer(6);
		assertEquals(Arrays.asList("Playlists", "Gym", "0", "Road", "1"), page());

		// Grid position 1 is Road, listed after Gym.
		AppHarness.tap(grid(), 1);
		assertEquals(Arrays.asList("Road", PAPER, "Nova Lane"), page());
		// Inside a playlist, popup item 0 marks the song as favorite and item 1 removes it from
		// the playlist.
		more(0, 0);
		assertTrue(CursorHelper.getVideoFromDb(PAPER, "Nova Lane").isFavorite());
		more(0, 1);
		assertEquals(PAPER + " removed from Road", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Road", "This playlist has no songs yet"), page());
		// A back key press leaves the playlist for the playlists page, where Road now shows 0.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHarness.settle();
		assertEquals(Arrays.asList("Playlists", "Gym", "0", "Road", "0"), page());
	}

	@Test
	public void playlistRenamedSharedAndDeletedKeepingItsSongs() {
		CursorHelper.insertOrUpdatePlaylist("Gym");
		CursorHelper.insertOrUpdatePlaylist("Road");
		// getPlaylists returns Gym then Road, so index 1 is Road.
		Playlist road = CursorHelper.getPlaylists().get(1);
		CursorHelper.addVideoToPlaylist(new BaseVideo(NORTH, "The Harbor Lights", "Hb2NrthBnd0", null, null, null, null), road.getId());
		drawer(6);
		more(1, 0);
		// The rename dialog opens with the current name filled in.
		assertEquals("Road", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText1)).getText().toString());
		answer("");
		assertEquals("Please enter a playlist name", ShadowToast.getTextOfLatestToast());
		// Renaming to an existing name is refused with a toast.
		answer("Gym");
		assertEquals("A playlist with this name already exists", ShadowToast.getTextOfLatestToast());
		more(1, 0);
		answer("Trip");
		assertEquals(Arrays.asList("Playlists", "Gym", "0", "Trip", "1"), page());

		// Popup item 1 shares the playlist through a chooser intent.
		more(1, 1);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The shared text starts with the title line, a blank line, then each numbered song as
		// title - artist.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Playlist Title: Trip\n\n(1) Northbound - The Harbor Lights\n"));

		// Popup item 2 deletes the playlist.
		more(1, 2);
		assertEquals("Playlist Trip deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Playlists", "Gym", "0"), page());
		// The deleted playlist's links are gone, but the song row itself stays in the database.
		assertEquals(0, CursorHelper.getPlaylistVideos(road).size());
		assertEquals(NORTH, CursorHelper.getVideoFromDb(NORTH, "The Harbor Lights").getTitle());
	}

	@Test
	public void playlistLookupsCloseTheirCursors() {
		Playlist road = roadWithNorthbound();
		assertTrue(CursorHelper.hasVideos());
		// getPlaylistSize returns the count as a String.
		assertEquals("1", CursorHelper.getPlaylistSize(road.getId()));
		assertEquals("Road", CursorHelper.getPlaylistById(road.getId()).getTitle());
		assertEquals(NORTH, CursorHelper.getVideoById(CursorHelper.getPlaylistVideos(road).get(0).getRowId()).getTitle());
		CursorHelper.removePlaylist(road);
		// Collects the CursorHelper methods found on the stacks of close-guard reports about
		// cursors; an empty list means every lookup closed its cursor.
		List<String> open = ShadowCloseGuard.getErrors().stream().filter(t -> String.valueOf(t.getMessage()).contains("AbstractCursor"))
				.flatMap(t -> Arrays.stream(t.getStackTrace())).filter(e -> e.getClassName().equals(CursorHelper.class.getName()))
				.map(StackTraceElement::getMethodName).collect(Collectors.toList());
		assertEquals("[]", open.toString());
	}

	@Test
	public void playlistSongRemovedAfterPassingThroughAParcel() {
		Playlist road = roadWithNorthbound();
		Parcel p = Parcel.obtain();
		// The song is written and read back through a Parcel, so removal must work from the copy
		// rather than from the instance the database returned.
		p.writeParcelable(CursorHelper.getPlaylistVideos(road).get(0), 0);
		// Rewinds so that readParcelable starts at the written object.
		p.setDataPosition(0);
		CursorHelper.removeFromPlaylist(p.readParcelable(BaseVideo.class.getClassLoader()), road);
		p.recycle();
		assertEquals(0, CursorHelper.getPlaylistVideos(road).size());
	}

	private Playlist roadWithNorthbound() {
		CursorHelper.insertOrUpdatePlaylist("Road");
		// Road is the only playlist, so it is at index 0.
		Playlist road = CursorHelper.getPlaylists().get(0);
		CursorHelper.addVideoToPlaylist(new BaseVideo(NORTH, "The Harbor Lights", "Hb2NrthBnd0", null, null, null, null), road.getId());
		return road;
	}

	@Test
	public void playlistChooserOpenAcrossARotationStillAddsTheSong() {
		CursorHelper.insertOrUpdatePlaylist("Road");
		// Opens the chooser for chart row 0, PAPER.
		more(0, 1);
		// recreate destroys and rebuilds the activity; the chooser comes back restored and must
		// still hold its song.
		a = AppHarness.activity.recreate().get();
		AppHarness.settle();
		// Row 1 of the restored chooser is Road, after New playlist.
		AppHarness.tap(dialogList(), 1);
		assertEquals(PAPER + " added to Road", ShadowToast.getTextOfLatestToast());
		assertEquals(1, CursorHelper.getPlaylistVideos(CursorHelper.getPlaylists().get(0)).size());
	}

	@Test
	public void renameDialogRestoredAfterTheProcessWasKilledStillRenames() {
		CursorHelper.insertOrUpdatePlaylist("Road");
		drawer(6);
		more(0, 0);
		Bundle state = new Bundle();
		// Saving the state, destroying the activity, then building a fresh controller from the
		// bundle models the process being killed while the rename dialog is open.
		AppHarness.activity.pause().saveInstanceState(state).stop().destroy();
		a = Robolectric.buildActivity(MainActivity.class).setup(state).get();
		AppHarness.settle();
		assertEquals("Road", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText1)).getText().toString());
		answer("Trip");
		assertEquals("Trip", CursorHelper.getPlaylists().get(0).getTitle());
	}

	private void play(int row) {
		AppHarness.tap(grid(), row);
		// Waits until CoreService reports playing, and fails after 3 s of quiet.
		AppHarness.waitFor(() -> AppHarness.coreService().isPlaying());
		AppHarness.settle();
	}

	private void answer(String name) {
		// Works on the latest dialog, so the dialog just opened must be the one to answer.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editText1)).setText(name);
		// btn_yes submits; the tests above show the dialog stays open when the name is refused.
		d.findViewById(R.id.btn_yes).performClick();
		AppHarness.settle();
	}

	private ListView dialogList() {
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstList);
	}

	/**
	 * Only texts under content_holder are collected, so the drawer and the action bar are left
	 * out.
	 */
	private List<String> page() {
		return AppHarness.texts(a.findViewById(R.id.content_holder));
	}

	private GridView grid() {
		return (GridView) a.findViewById(R.id.content_holder).findViewById(R.id.grid);
	}

	private void more(int row, int item) {
		// Rows appear after loading, so this waits until the grid has the row before clicking its
		// more button.
		AppHarness.waitFor(() -> grid().getChildCount() > row);
		grid().getChildAt(row).findViewById(R.id.btn_more).performClick();
		// The popup's content is a ListView; item indexes follow the menu entries in order.
		AppHarness.tap((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
	}

	/** Back from the search page that the first play opens: one reload of the chart. */
	private void back() {
		a.onBackPressed();
		AppHarness.settle();
	}

	private void drawer(int position) {
		AppHarness.tap((ListView) a.findViewById(R.id.left_drawer), position);
	}
}
