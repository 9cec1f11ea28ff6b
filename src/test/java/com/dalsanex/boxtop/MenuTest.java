/*
 * Checks the main screen's drawer and menu through MainActivity. It covers a country change
 * reloading genres and chart, a country without its own genre list falling back to the US genres,
 * and share text with and without a track. It also covers the store page, the rate-us dialog with
 * its counter and fifteen-day wait, the about screen, and how quit and back stop or keep playback
 * and CoreService. Preferences are seeded before launch to steer start-up, and the server is
 * stopped once after all tests.
 */
package com.dalsanex.boxtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.boxtop.core.CoreService;
import com.dalsanex.boxtop.helpers.AppProfile;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Milliseconds in a day, for the rate-us time checks.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@AfterClass
	public static void stop() {
		AppHarness.stopServer();
	}

	@Test
	public void drawerCountryRowChangesCountryGenresAndChart() {
		MainActivity a = AppHarness.launch();
		// Drawer row 1 opens the country dialog under FRAGMENT_TAG.
		AppHarness.tap((ListView) a.findViewById(R.id.left_drawer), 1);
		ListView countries = dialogList(a, "FRAGMENT_TAG");
		// Each row is built from the adapter, so every country's flag is checked, not only the
		// visible ones.
		for (int i = 0; i < countries.getAdapter().getCount(); i++) {
			View row = countries.getAdapter().getView(i, null, countries);
			assertNotNull(i + " has a flag", ((ImageView) row.findViewById(R.id.img_flag)).getDrawable());
		}
		pick(countries, "UNITED KINGDOM");

		// The stored code is gb, and the toast names the country in title case.
		assertEquals("gb", AppProfile.getInstance().getCountryCode());
		assertEquals("Country changed to United Kingdom", ShadowToast.getTextOfLatestToast());
		assertTrue(drawerTexts(a).contains("UNITED KINGDOM"));
		// The UK genres include Singer/Songwriter but not Latin.
		assertTrue(drawerTexts(a).contains("Singer/Songwriter"));
		assertFalse(drawerTexts(a).contains("Latin"));
		// The chart reloads asynchronously, so the test waits for a UK-only title; the US title
		// must then be gone.
		AppHarness.waitFor(() -> chart(a).contains("Summer in Bristol"));
		assertFalse(chart(a).contains("Concrete Crown"));
	}

	@Test
	public void countryWithoutGenreFileGetsTheUsGenres() {
		// Seeds the saved country keys so that the app starts with the UK selected.
		prefs().edit().putString("COUNTRY_CC", "gb").putString("COUNTRY_CN", "United Kingdom").commit();
		MainActivity a = AppHarness.launch();
		assertTrue(drawerTexts(a).contains("Singer/Songwriter"));
		shadowOf(a).clickMenuItem(R.id.menu_action_change_country);
		AppHarness.settle();
		pick(dialogList(a, "FRAGMENT_TAG"), "CANADA");

		assertEquals("ca", AppProfile.getInstance().getCountryCode());
		List<String> drawer = drawerTexts(a);
		// The drawer must hold the TOP 100 entry and the eight US genres, and lose the UK-only
		// genre.
		assertTrue(drawer.toString(), drawer.containsAll(Arrays.asList("CANADA", "TOP 100", "Pop", "Rock", "Hip-Hop/Rap",
				"Country", "Dance", "R&B/Soul", "Alternative", "Latin")));
		assertFalse(drawer.contains("Singer/Songwriter"));
	}

	@Test
	public void shareSendsTheCurrentTrack() {
		MainActivity a = AppHarness.launch();
		String title = playFirstSong(a);
		shadowOf(a).clickMenuItem(R.id.action_share);
		// The share text embeds the title from chart row 0.
		assertEquals("I am watching " + title + " on Top 100 Music Videos", sharedText(a));
	}

	@Test
	public void shareWithoutTrackSendsTheInvitation() {
		MainActivity a = AppHarness.launch();
		shadowOf(a).clickMenuItem(R.id.action_share);
		assertEquals(a.getString(R.string.Share_Message_Without_Track), sharedText(a));
	}

	@Test
	public void rateUsMenuOpensTheStorePage() {
		MainActivity a = AppHarness.launch();
		shadowOf(a).clickMenuItem(R.id.menu_action_rate_us);
		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The package name follows the market prefix; this build takes the market branch.
		assertEquals("market://details?id=com.dalsanex.boxtop", market.getDataString());
	}

	@Test
	public void rateUsDialogAtTheTenthStartAndItsButtons() {
		// COUNTER 9 with the start sixteen days back puts this start past both limits, so the
		// dialog shows at launch.
		prefs().edit().putInt("COUNTER", 9).putLong("TIME_PASSED", System.currentTimeMillis() - 16 * DAY).commit();
		MainActivity a = AppHarness.launch();
		// No resets the counter to 0 and restarts the fifteen-day clock from now.
		clickRateUs(a, R.id.btn_no);
		assertEquals(0, prefs().getInt("COUNTER", -1));
		assertTrue(System.currentTimeMillis() - prefs().getLong("TIME_PASSED", 0) < DAY);

		// TIME_PASSED 1 lies far in the past, so only the counter decides.
		prefs().edit().putInt("COUNTER", 9).putLong("TIME_PASSED", 1).commit();
		a = relaunch();
		clickRateUs(a, R.id.btn_later);
		// After Later the counter reads 11, which isRateUs treats as declined, as the next test's
		// last check shows.
		assertEquals(11, prefs().getInt("COUNTER", -1));

		prefs().edit().putInt("COUNTER", 9).commit();
		a = relaunch();
		// Yes also leaves 11, opens the store page and finishes the activity.
		clickRateUs(a, R.id.btn_yes);
		assertEquals(11, prefs().getInt("COUNTER", -1));
		assertEquals("market://details?id=com.dalsanex.boxtop", shadowOf(a).getNextStartedActivity().getDataString());
		assertTrue(a.isFinishing());
	}

	@Test
	public void isRateUsCountsTenCallsAndWaitsFifteenDays() {
		AppHarness.launch();
		AppProfile profile = AppProfile.getInstance();
		// Cleared after launch so that the calls below start from an empty counter.
		prefs().edit().clear().commit();
		// Calls 1 to 9 return false; during them the start time is stored within a day of now.
		for (int i = 1; i < 10; i++) {
			assertFalse("call " + i, profile.isRateUs());
		}
		long start = prefs().getLong("TIME_PASSED", 0);
		assertTrue(System.currentTimeMillis() - start < DAY);
		// The tenth call alone does not suffice while fifteen days have not passed.
		assertFalse("before 15 days", profile.isRateUs());

		// One minute short of fifteen days stays false, and one minute past turns true; e.g. now -
		// 15*DAY - 60000 ms.
		prefs().edit().putLong("TIME_PASSED", System.currentTimeMillis() - 15 * DAY + 60000).commit();
		assertFalse("just under 15 days", profile.isRateUs());
		prefs().edit().putLong("TIME_PASSED", System.currentTimeMillis() - 15 * DAY - 60000).commit();
		assertTrue(profile.isRateUs());
		// Once due it stays due, and the counter holds at 10.
		assertTrue("stays due", profile.isRateUs());
		assertEquals(10, prefs().getInt("COUNTER", 0));

		// A counter of 11 is treated as declined, so no further prompt comes.
		prefs().edit().putInt("COUNTER", 11).commit();
		assertFalse("declined", profile.isRateUs());
	}

	@Test
	public void aboutShowsNameAndVersion() {
		MainActivity a = AppHarness.launch();
		shadowOf(a).clickMenuItem(R.id.menu_action_about);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		// The started intent is built into a real AboutActivity so that its texts can be read.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		List<String> texts = AppHarness.texts(about.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Top 100 Music Videos"));
		assertTrue(texts.toString(), texts.contains("1.0"));
	}

	@Test
	public void quitStopsPlaybackAndTheService() {
		MainActivity a = AppHarness.launch();
		playFirstSong(a);
		shadowOf(a).clickMenuItem(R.id.menu_action_quit);
		// Checked right after the click with no settle, so quit acts at once.
		assertFalse(AppHarness.coreService().isPlaying());
		assertServiceStopped();
		assertTrue(a.isFinishing());
	}

	@Test
	public void backWhenIdleStopsTheServiceAndLeaves() {
		MainActivity a = AppHarness.launch();
		// With nothing playing, back also stops the service.
		a.onBackPressed();
		assertServiceStopped();
		assertTrue(a.isFinishing());
	}

	@Test
	public void backLeavesResizeThenSearchAndKeepsPlaying() {
		MainActivity a = AppHarness.launch();
		playFirstSong(a);
		a.findViewById(R.id.btn_resize).performClick();
		// Resize locks landscape; the first back only leaves resize mode and returns to the sensor
		// orientation without finishing.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		a.onBackPressed();
		assertFalse(BoxTop100App.getInstance().isResize());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, a.getRequestedOrientation());
		assertFalse(a.isFinishing());

		SearchView search = (SearchView) a.findViewById(R.id.action_search);
		// Submitting a query adds FragmentSearch; the second back removes it.
		search.setQuery("Northbound", true);
		AppHarness.settle();
		assertNotNull(a.getSupportFragmentManager().findFragmentByTag("FragmentSearch"));
		a.onBackPressed();
		AppHarness.settle();
		assertNull(a.getSupportFragmentManager().findFragmentByTag("FragmentSearch"));

		// The third back finishes the activity but keeps playback running, and no service stop is
		// recorded.
		a.onBackPressed();
		assertTrue(AppHarness.coreService().isPlaying());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		assertTrue(a.isFinishing());
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static MainActivity relaunch() {
		// The old activity is torn down first so that only one MainActivity is live; the harness
		// field is replaced so later calls use the new one.
		AppHarness.activity.pause().stop().destroy();
		AppHarness.activity = Robolectric.buildActivity(MainActivity.class).setup();
		AppHarness.settle();
		return AppHarness.activity.get();
	}

	private static void clickRateUs(MainActivity a, int button) {
		DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("FragmentDialogRateUS");
		assertNotNull("rate-us dialog shown", dialog);
		dialog.getView().findViewById(button).performClick();
		AppHarness.settle();
		// Only Yes leaves the dialog fragment added; No and Later dismiss it.
		assertEquals(button == R.id.btn_yes, dialog.isAdded());
	}

	private static ListView dialogList(MainActivity a, String tag) {
		DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
		return (ListView) dialog.getView().findViewById(R.id.lstList);
	}

	/**
	 * Matches a row by any of its texts, building each row from the adapter; no match fails the
	 * test.
	 */
	private static void pick(ListView list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(label)) {
				AppHarness.tap(list, i);
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	private static List<String> drawerTexts(MainActivity a) {
		return rows((ListView) a.findViewById(R.id.left_drawer));
	}

	private static List<String> chart(MainActivity a) {
		return rows((AdapterView<?>) a.findViewById(R.id.grid));
	}

	private static List<String> rows(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		// Covers every adapter row, whether shown or not.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	/**
	 * Unlike AppHarness.texts, this keeps hidden and empty texts.
	 */
	private static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out;
	}

	private static String playFirstSong(MainActivity a) {
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.grid);
		View row = grid.getAdapter().getView(0, null, grid);
		// Clicks with the adapter's row view and id 0, then reads the title from that same view.
		grid.performItemClick(row, 0, 0);
		AppHarness.waitFor(() -> AppHarness.coreService().isPlaying());
		return ((TextView) row.findViewById(R.id.txt_title)).getText().toString();
	}

	private static String sharedText(MainActivity a) {
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share intent is wrapped in a chooser; the text is in the wrapped intent's
		// EXTRA_TEXT.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	private static void assertServiceStopped() {
		// Takes the next service stop that Robolectric recorded; with none, the next line throws
		// NullPointerException.
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(CoreService.class.getName(), stopped.getComponent().getClassName());
	}
}
