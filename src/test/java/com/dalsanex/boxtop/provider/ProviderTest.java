/*
 * Drives the app's content provider through the application's ContentResolver, covering the list
 * and item URIs of each table, MIME types, bulk and batch inserts, and the duplicate rules. A
 * station insert with an existing title and artist updates that row and returns its URI, and
 * playlist titles stay unique. The helpers build ContentValues, and titles() turns a query into a
 * title-sorted string such as [Gym, Road], so one assertEquals checks both the rows and their
 * order.
 */
package com.dalsanex.boxtop.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;

import com.dalsanex.boxtop.provider.Contract.Playlist;
import com.dalsanex.boxtop.provider.Contract.Station;
import com.dalsanex.boxtop.provider.Contract.StationByPlaylist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

	/**
	 * Tests expect empty tables at their start (bulkInsert expects exactly [Gym, Road]);
	 * Robolectric sets up a fresh application for each test.
	 */
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void queryInsertUpdateDeleteOnEachTableAndItsIdForm() throws Exception {
		// id() keeps the last path segment of the returned URI, the new row's id, which later
		// forms item URIs and fills the link row.
		String song = id(resolver.insert(Station.CONTENT_URI, song("Northbound", "The Harbor Lights", 0)));
		String road = id(resolver.insert(Playlist.CONTENT_URI, playlist("Road")));
		ContentValues link = new ContentValues();
		link.put(StationByPlaylist.COLUMN_STATION_ID, song);
		link.put(StationByPlaylist.COLUMN_PLAYLIST_ID, road);
		String linkId = id(resolver.insert(StationByPlaylist.CONTENT_URI, link));

		assertEquals("[Northbound]", titles(item(Station.CONTENT_URI, song), null, null));
		assertEquals("[Road]", titles(item(Playlist.CONTENT_URI, road), null, null));
		// The link table is queried by playlist and still yields a title column, here the title of
		// the linked station.
		assertEquals("[Northbound]", titles(StationByPlaylist.CONTENT_URI, "playlist_id=?", road));

		ContentValues fav = new ContentValues();
		fav.put(Station.COLUMN_FAVORITE, 1);
		// On an item URI the id and the selection must both match: the row exists but its artist
		// is not Nobody, so 0 rows change.
		assertEquals(0, resolver.update(item(Station.CONTENT_URI, song), fav, "artist=?", new String[] {"Nobody"}));
		assertEquals(1, resolver.update(item(Station.CONTENT_URI, song), fav, null, null));
		assertEquals("[Northbound]", titles(Station.CONTENT_URI, "favorite=?", "1"));
		assertEquals(1, resolver.update(Playlist.CONTENT_URI, playlist("Trip"), "title=?", new String[] {"Road"}));
		assertEquals("[Trip]", titles(Playlist.CONTENT_URI, null, null));

		assertEquals(1, resolver.delete(item(StationByPlaylist.CONTENT_URI, linkId), null, null));
		assertEquals("[]", titles(StationByPlaylist.CONTENT_URI, null, null));
		// Deleting by item URI with a selection needs both to hold; the row was renamed to Trip
		// above, so 1 row goes.
		assertEquals(1, resolver.delete(item(Playlist.CONTENT_URI, road), "title=?", new String[] {"Trip"}));
		assertEquals(1, resolver.delete(Station.CONTENT_URI, "title=?", new String[] {"Northbound"}));
		assertEquals("[]", titles(Station.CONTENT_URI, null, null));
	}

	@Test
	public void getTypeNamesListsAndItems() {
		assertEquals(Station.CONTENT_TYPE, resolver.getType(Station.CONTENT_URI));
		// The id 3 names no stored row; the type comes from the form of the URI alone.
		assertEquals(Station.CONTENT_ITEM_TYPE, resolver.getType(item(Station.CONTENT_URI, "3")));
		assertEquals(Playlist.CONTENT_TYPE, resolver.getType(Playlist.CONTENT_URI));
		assertEquals(Playlist.CONTENT_ITEM_TYPE, resolver.getType(item(Playlist.CONTENT_URI, "3")));
		assertEquals(StationByPlaylist.CONTENT_TYPE, resolver.getType(StationByPlaylist.CONTENT_URI));
		assertEquals(StationByPlaylist.CONTENT_ITEM_TYPE, resolver.getType(item(StationByPlaylist.CONTENT_URI, "3")));
	}

	@Test
	public void bulkInsertStoresAndCountsEachValue() {
		int count = resolver.bulkInsert(Playlist.CONTENT_URI, new ContentValues[] {playlist("Road"), playlist("Gym")});
		assertEquals(2, count);
		assertEquals("[Gym, Road]", titles(Playlist.CONTENT_URI, null, null));
	}

	@Test
	public void applyBatchCommitsOrRollsBackAsOneTransaction() throws Exception {
		ArrayList<ContentProviderOperation> ok = new ArrayList<>(Arrays.asList(
				ContentProviderOperation.newInsert(Playlist.CONTENT_URI).withValues(playlist("Road")).build(),
				ContentProviderOperation.newInsert(Playlist.CONTENT_URI).withValues(playlist("Gym")).build()));
		assertEquals(2, resolver.applyBatch(Contract.CONTENT_AUTHORITY, ok).length);

		ArrayList<ContentProviderOperation> failing = new ArrayList<>(Arrays.asList(
				ContentProviderOperation.newInsert(Playlist.CONTENT_URI).withValues(playlist("Trip")).build(),
				ContentProviderOperation.newDelete(Playlist.CONTENT_URI).withSelection("title=?", new String[] {"Nothing"})
						.withExpectedCount(1).build()));
		try {
			resolver.applyBatch(Contract.CONTENT_AUTHORITY, failing);
			fail("a failed batch returned normally");
		} catch (OperationApplicationException expected) {
		}
		assertEquals("[Gym, Road]", titles(Playlist.CONTENT_URI, null, null));
	}

	@Test
	public void stationInsertUpdatesTheRowOfTheSameTitleAndArtist() {
		resolver.insert(Station.CONTENT_URI, song("Northbound", "The Harbor Lights", 0));
		resolver.insert(Station.CONTENT_URI, song("Northbound", "The Harbor Lights", 1));
		resolver.insert(Station.CONTENT_URI, song("Northbound", "Other Band", 0));
		// Trace: the second insert sets favorite to 1 on the first row instead of adding a row,
		// and the third, by another artist, adds one. Two rows remain, and only one of them is a
		// favorite.
		assertEquals("[Northbound]", titles(Station.CONTENT_URI, "favorite=1", null));
		assertEquals("[Northbound, Northbound]", titles(Station.CONTENT_URI, null, null));
	}

	@Test
	public void insertOfAnExistingRowReturnsThatRowsUri() {
		Uri road = resolver.insert(Playlist.CONTENT_URI, playlist("Road"));
		assertEquals(road, resolver.insert(Playlist.CONTENT_URI, playlist("Road")));
		assertEquals("[Road]", titles(road, null, null));
		Uri song = resolver.insert(Station.CONTENT_URI, song("Northbound", "The Harbor Lights", 0));
		assertEquals(song, resolver.insert(Station.CONTENT_URI, song("Northbound", "The Harbor Lights", 1)));
		assertEquals("[Northbound]", titles(song, "favorite=?", "1"));
	}

	@Test
	public void playlistTitlesStayUnique() {
		resolver.insert(Playlist.CONTENT_URI, playlist("Road"));
		// The repeated Road insert adds nothing, so the list holds two titles.
		resolver.insert(Playlist.CONTENT_URI, playlist("Road"));
		resolver.insert(Playlist.CONTENT_URI, playlist("Gym"));
		assertEquals("[Gym, Road]", titles(Playlist.CONTENT_URI, null, null));
		try {
			// An update gets no such merge: renaming Gym to an existing title raises
			// SQLiteConstraintException.
			resolver.update(Playlist.CONTENT_URI, playlist("Road"), "title=?", new String[] {"Gym"});
			fail("renamed to an existing title");
		} catch (SQLiteConstraintException expected) {
		}
	}

	private static ContentValues song(String title, String artist, int favorite) {
		ContentValues v = new ContentValues();
		v.put(Station.COLUMN_TITLE, title);
		v.put(Station.COLUMN_ARTIST, artist);
		v.put(Station.COLUMN_FAVORITE, favorite);
		return v;
	}

	private static ContentValues playlist(String title) {
		ContentValues v = new ContentValues();
		v.put(Playlist.COLUMN_TITLE, title);
		return v;
	}

	private static Uri item(Uri list, String id) {
		return Uri.withAppendedPath(list, id);
	}

	private static String id(Uri inserted) {
		return inserted.getLastPathSegment();
	}

	private String titles(Uri uri, String selection, String arg) {
		ArrayList<String> out = new ArrayList<>();
		// A null arg means no selection arguments; rows come back ordered by title, and
		// try-with-resources closes the cursor.
		try (Cursor c = resolver.query(uri, null, selection, arg == null ? null : new String[] {arg}, "title")) {
			while (c.moveToNext()) {
				out.add(c.getString(c.getColumnIndex("title")));
			}
		}
		// ArrayList.toString gives [a, b], or [] when no row matched.
		return out.toString();
	}
}
