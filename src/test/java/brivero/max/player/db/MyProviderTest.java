/*
 * Tests MyProvider through the content resolver. Playlists are unique by name and can be read,
 * updated and deleted by row id or by selection. Favourites are read by row id but updated and
 * deleted by track id through an appended path, and new favourites get position_playlist 0.
 * History rows get a date_added value. Any URI whose path the provider does not match is refused
 * with IllegalArgumentException for all four operations.
 */
package brivero.max.player.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class MyProviderTest {

	private ContentResolver mResolver;

	@Before
	public void setUp() {
		mResolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * The arguments alternate between column name and value, so there must be an even number of
	 * them.
	 */
	private static ContentValues values(String... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put(pairs[i], pairs[i + 1]);
		}
		return values;
	}

	/**
	 * Returns the column's value from the first matching row, or null when nothing matches; the
	 * finally block closes the cursor even if reading fails.
	 */
	private String one(Uri uri, String column, String where, String... args) {
		Cursor c = mResolver.query(uri, new String[] { column }, where, args.length == 0 ? null : args, null);
		try {
			// An empty args array becomes null, so queries without placeholders pass no selection
			// arguments.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private int count(Uri uri) {
		// A null projection asks for all columns; only the number of rows is used.
		Cursor c = mResolver.query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void playlistsAreStoredOnceByName() {
		assertNotNull(mResolver.insert(MyProvider.PLAYLIST_URI, values("playlist_name", "Holidays")));
		// A second insert with the same name returns null, so no second row is made.
		assertNull(mResolver.insert(MyProvider.PLAYLIST_URI, values("playlist_name", "Holidays")));
		long id = Long.parseLong(one(MyProvider.PLAYLIST_URI, "_id", "playlist_name = ?", "Holidays"));

		assertEquals("Holidays", one(ContentUris.withAppendedId(MyProvider.PLAYLIST_URI, id), "playlist_name", null));
		// Renaming through a selection and then through the id URI each report one changed row.
		assertEquals(1, mResolver.update(MyProvider.PLAYLIST_URI, values("playlist_name", "Summer"), "playlist_name = ?",
				new String[] { "Holidays" }));
		assertEquals(1, mResolver.update(ContentUris.withAppendedId(MyProvider.PLAYLIST_URI, id),
				values("playlist_name", "Autumn"), null, null));
		// With no selection this reads the first row, which is the only playlist left.
		assertEquals("Autumn", one(MyProvider.PLAYLIST_URI, "playlist_name", null));
		assertEquals(1, mResolver.delete(ContentUris.withAppendedId(MyProvider.PLAYLIST_URI, id), null, null));
		assertEquals(0, count(MyProvider.PLAYLIST_URI));
	}

	@Test
	public void renamingOrDeletingAnEmptyPlaylistSucceeds() {
		MySql.createPlaylist(RuntimeEnvironment.getApplication(), "Holidays");
		// Renaming and deleting a playlist that holds no favourites are both expected to return
		// true.
		assertTrue(MySql.renamePlaylist(RuntimeEnvironment.getApplication(), "Holidays", "Summer"));
		assertTrue(MySql.deletePlaylist(RuntimeEnvironment.getApplication(), "Summer"));
		assertEquals(0, count(MyProvider.PLAYLIST_URI));
	}

	@Test
	public void favoritesAreServedByRowAndChangedByTrack() {
		mResolver.insert(MyProvider.FAVORITE_URI, values("track_id", "7", "track_name", "a", "playlist_name", "P"));
		mResolver.insert(MyProvider.FAVORITE_URI, values("track_id", "8", "track_name", "b", "playlist_name", "P"));
		long rowOfB = Long.parseLong(one(MyProvider.FAVORITE_URI, "_id", "track_id = ?", "8"));

		// a single favorite is read by its row id, new rows at position 0
		assertEquals("b", one(ContentUris.withAppendedId(MyProvider.FAVORITE_URI, rowOfB), "track_name", null));
		// A favourite inserted without position_playlist reads back as "0".
		assertEquals("0", one(MyProvider.FAVORITE_URI, "position_playlist", "track_id = ?", "7"));
		// ... and is changed and deleted by its track id
		assertEquals(1, mResolver.update(Uri.withAppendedPath(MyProvider.FAVORITE_URI, "7"), values("track_name", "c"),
				"playlist_name = ?", new String[] { "P" }));
		assertEquals("c", one(MyProvider.FAVORITE_URI, "track_name", "track_id = ?", "7"));
		// Track 7 is only in playlist P, so a selection on another playlist matches nothing and
		// deletes 0 rows.
		assertEquals(0, mResolver.delete(Uri.withAppendedPath(MyProvider.FAVORITE_URI, "7"), "playlist_name = ?",
				new String[] { "Other" }));
		// Without a selection, the appended track id alone picks the row to delete, which leaves
		// only b.
		assertEquals(1, mResolver.delete(Uri.withAppendedPath(MyProvider.FAVORITE_URI, "7"), null, null));
		assertEquals(1, count(MyProvider.FAVORITE_URI));
	}

	@Test
	public void lastViewRowsAreDatedAndServed() {
		mResolver.insert(MyProvider.LAST_VIEW_URI, values("track_id", "5"));
		mResolver.insert(MyProvider.LAST_VIEW_URI, values("track_id", "6"));
		long row = Long.parseLong(one(MyProvider.LAST_VIEW_URI, "_id", "track_id = ?", "6"));

		assertNotNull(one(MyProvider.LAST_VIEW_URI, "date_added", "track_id = ?", "5"));
		assertEquals("6", one(ContentUris.withAppendedId(MyProvider.LAST_VIEW_URI, row), "track_id", null));
		// An update through the row-id URI is expected to report one changed row.
		assertEquals(1, mResolver.update(ContentUris.withAppendedId(MyProvider.LAST_VIEW_URI, row),
				values("other", "x"), null, null));
		// Only two rows exist, so "5" can only match track_id 5 here, which is what the appended
		// path addresses.
		assertEquals(1, mResolver.delete(Uri.withAppendedPath(MyProvider.LAST_VIEW_URI, "5"), null, null));
		assertEquals(1, mResolver.delete(MyProvider.LAST_VIEW_URI, null, null));
	}

	@Test
	public void unknownUriIsRefused() {
		// A path the provider does not match; each of the four calls below must throw
		// IllegalArgumentException.
		Uri unknown = Uri.withAppendedPath(MyProvider.CONTENT_URI, "table_unknown");
		Runnable[] calls = {
				() -> mResolver.insert(unknown, values("track_id", "1")),
				() -> mResolver.query(unknown, null, null, null, null),
				() -> mResolver.update(unknown, values("track_id", "1"), null, null),
				() -> mResolver.delete(unknown, null, null) };
		for (Runnable call : calls) {
			try {
				call.run();
				// fail throws AssertionError, which the catch below does not catch, so any call
				// that is accepted fails the test.
				fail("accepted " + unknown);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
