/*
 * Launches the main activity before each test, checks what start-up sets up, and drives the left
 * drawer. Drawer rows are read straight from its adapter, and taps go through AppHarness. Each
 * page's title comes from the fragment held under that page's tag, and that fragment must be
 * visible.
 */
package com.dalsanex.boxtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.boxtop.manager.LyricsSitesManager;
import com.dalsanex.boxtop.manager.ManagerCountry;
import com.dalsanex.boxtop.utils.DeviceUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** The start, and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private MainActivity activity;
	private ListView drawer;

	@Before
	public void start() {
		activity = AppHarness.launch();
		drawer = (ListView) activity.findViewById(R.id.left_drawer);
	}

	@Test
	public void startInitialisesTheAppAndOpensTheTop100Page() {
		assertTrue(DeviceUtils.getCacheDir().isDirectory());
		assertFalse(ManagerCountry.instance().getCountries().isEmpty());
		assertFalse(LyricsSitesManager.instance().GetSites().isEmpty());
		assertNotNull(BoxTop100App.getGaTracker());
		assertEquals("TOP 100", pageTitle("genre"));
	}

	@Test
	public void drawerListsCountryTopEntriesAndGenres() {
		assertEquals("USA", row(1));
		assertEquals(Arrays.asList("Now playing", "Recent", "Favorites", "Playlists"),
				Arrays.asList(row(3), row(4), row(5), row(6)));
		assertEquals(Arrays.asList("TOP 100", "Pop", "Rock"), Arrays.asList(row(8), row(9), row(10)));
		// Pins the total at 17 rows, so a row added or removed anywhere fails here even when the
		// positions checked above still match.
		assertEquals(8 + 1 + 8, drawer.getAdapter().getCount());
	}

	@Test
	public void drawerTapOpensThePageAndMovesTheHighlight() {
		tap(4);
		assertEquals(activity.getString(R.string.fragment_title_recent), pageTitle("recent"));
		assertTrue(highlighted(4));
		tap(5);
		// Fragment tags are matched exactly, so this finds the page only while it is added under
		// the tag favortie as spelled.
		assertEquals(activity.getString(R.string.fragment_title_favorites), pageTitle("favortie"));
		tap(6);
		assertEquals(activity.getString(R.string.fragment_title_playlist), pageTitle("playlist"));
		tap(9);
		// The Pop page is found under the same genre tag as the TOP 100 page at start, so this
		// check reads whichever genre page is shown now.
		assertEquals("Pop", pageTitle("genre"));
		assertTrue(highlighted(9));
		assertFalse(highlighted(4));
	}

	@Test
	public void nowPlayingEntryShowsThePlayerAgain() {
		GridView chart = activity.findViewById(R.id.grid);
		// Position 1 is tapped next, so the grid must hold at least two entries first.
		AppHarness.waitFor(() -> chart.getCount() > 1);
		AppHarness.tap(chart, 1);
		SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
		slide(panel);
		tap(4);
		slide(panel);
		// After Recent is opened the panel must not come back expanded; tapping Now playing at row
		// 3 must expand it again.
		assertFalse(panel.isPanelExpanded());
		tap(3);
		slide(panel);
		assertTrue(panel.isPanelExpanded());
	}

	/** Robolectric draws no frames: the panel's slide is run as frames would, about 16 ms apart. */
	private static void slide(SlidingUpPanelLayout panel) {
		// 100 steps of 16 ms advance the main looper by 1.6 s in all, and each step is followed by
		// computeScroll so the panel keeps moving.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			panel.computeScroll();
		}
	}

	private void tap(int position) {
		AppHarness.tap(drawer, position);
	}

	private String row(int position) {
		View view = drawer.getAdapter().getView(position, null, drawer);
		// Row 1 is the country row and keeps its label in lbl_country; every other row uses the
		// platform text1 id.
		TextView text = (TextView) view.findViewById(position == 1 ? R.id.lbl_country : android.R.id.text1);
		return text.getText().toString();
	}

	private boolean highlighted(int position) {
		ListAdapter adapter = drawer.getAdapter();
		// A fresh view is built with no recycled view, so the highlight must come from the
		// adapter's own state, not from the view shown on screen.
		View view = adapter.getView(position, null, drawer);
		return view.getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) view.getBackground()).getColor() == activity.getResources().getColor(R.color.orange);
	}

	private String pageTitle(String tag) {
		Fragment page = activity.getSupportFragmentManager().findFragmentByTag(tag);
		assertTrue(page.isVisible());
		return ((TextView) page.getView().findViewById(android.R.id.text1)).getText().toString();
	}
}
