/*
 * Content provider over one SQLite database with three tables: playlists, favorites and
 * last-viewed entries. A URI matcher maps each table path, with or without a trailing numeric id,
 * to a code. Every operation switches on that code to pick the table and, for id URIs, to narrow
 * the WHERE clause. Writes use the writable database and then notify observers of the request URI,
 * while query registers that URI on the returned cursor so those notifications reach it. The
 * nested helper creates the tables when the database is first opened.
 */
package brivero.max.player.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class MyProvider extends ContentProvider {

	public static final String AUTHORITY =
			"marvella.max.player.authorities_my_provider";
	/**
	 * The table names used here are compile-time string constants, so referring to them above
	 * their declaration is allowed.
	 */
	public static final Uri CONTENT_URI = Uri.parse ( "content://" + AUTHORITY + "/" );
	public static final Uri PLAYLIST_URI = Uri.parse ( "content://" + AUTHORITY + "/"
			+ MyProvider.TABLE_PLAYLIST );
	public static final Uri FAVORITE_URI = Uri.parse ( "content://" + AUTHORITY + "/"
			+ MyProvider.TABLE_FAVORITE );
	public static final Uri LAST_VIEW_URI = Uri.parse ( "content://" + AUTHORITY + "/"
			+ MyProvider.TABLE_LAST_VIEW );

	/**
	 * These are the codes returned by sUriMatcher. Odd codes mean a whole table, and even codes
	 * mean a single row.
	 */
	public static final int ALL_FAVORITE = 1;
	public static final int SINGLE_FAVORITE = 2;
	public static final int ALL_PLAYLIST = 3;
	public static final int SINGLE_PLAYLIST = 4;
	public static final int ALL_LAST_VIEW = 5;
	public static final int SINGLE_LAST_VIEW = 6;

	private static final String TABLE_FAVORITE = "table_favorite";
	private static final String TABLE_PLAYLIST = "table_playlist";
	private static final String TABLE_LAST_VIEW = "table_last_view";

	private static final String _ID = "_id";
	private static final String TRACK_ID = "track_id";
	private static final String TAG = "AppProvider";

	private static final UriMatcher
			sUriMatcher = new UriMatcher ( UriMatcher.NO_MATCH );

	static {
		sUriMatcher.addURI ( AUTHORITY, TABLE_FAVORITE,
				ALL_FAVORITE );
		// The "#" wildcard matches only a numeric segment. So table_favorite/42 yields
		// SINGLE_FAVORITE, while a non-numeric segment gives NO_MATCH and every operation throws.
		sUriMatcher.addURI ( AUTHORITY, TABLE_FAVORITE + "/#",
				SINGLE_FAVORITE );
		sUriMatcher.addURI ( AUTHORITY, TABLE_PLAYLIST,
				ALL_PLAYLIST );
		sUriMatcher.addURI ( AUTHORITY, TABLE_PLAYLIST + "/#",
				SINGLE_PLAYLIST );
		sUriMatcher.addURI ( AUTHORITY, TABLE_LAST_VIEW,
				ALL_LAST_VIEW );
		sUriMatcher.addURI ( AUTHORITY, TABLE_LAST_VIEW + "/#",
				SINGLE_LAST_VIEW );
	}

	private AppDB mDatabase;


	@Override
	public String getType ( Uri uri ) {
		String contentType;

		switch ( sUriMatcher.match ( uri ) ) {
			case ALL_FAVORITE:
				// The dir types describe a cursor of many rows and the item types a single row,
				// matching the table URI form and the id URI form.
				contentType = "vnd.android.cursor.dir/vnd.endcodedev.all_favorite";
				break;

			case SINGLE_FAVORITE:
				contentType = "vnd.android.cursor.item/vnd.endcodedev.single_favorite";
				break;
			case ALL_PLAYLIST:
				contentType = "vnd.android.cursor.dir/vnd.endcodedev.all_playlist";
				break;

			case SINGLE_PLAYLIST:
				contentType = "vnd.android.cursor.item/vnd.endcodedev.single_playlist";
				break;
			case ALL_LAST_VIEW:
				contentType = "vnd.android.cursor.dir/vnd.endcodedev.all_last_view";
				break;

			case SINGLE_LAST_VIEW:
				contentType = "vnd.android.cursor.item/vnd.endcodedev.single_last_view";
				break;
			default:
				throw new IllegalArgumentException ( "Unsupported URI: " + uri );
		}

		return contentType;
	}

	@Override
	public int delete ( Uri uri, String selection, String[] selectionArgs ) {

		String tableName;
		switch ( sUriMatcher.match ( uri ) ) {
			case ALL_FAVORITE:
				tableName = TABLE_FAVORITE;
				break;

			case SINGLE_FAVORITE:
				tableName = TABLE_FAVORITE;
				// For a favorite id URI, the id is compared with track_id and joined by AND to any
				// caller selection. For example, table_favorite/42 with selection "type = ?"
				// becomes "type = ? AND track_id = 42".
				String id = uri.getLastPathSegment ();
				if ( TextUtils.isEmpty ( selection ) ) {
					selection = TRACK_ID + " = " + id;
				} else {
					selection = selection + " AND " + TRACK_ID + " = " + id;
				}
				break;

			case ALL_PLAYLIST:
				tableName = TABLE_PLAYLIST;
				break;

			case SINGLE_PLAYLIST:
				tableName = TABLE_PLAYLIST;
				String playlistId = uri.getLastPathSegment ();
				if ( TextUtils.isEmpty ( selection ) ) {
					// Playlists are narrowed on the row's _id, so table_playlist/7 deletes only
					// the row whose _id is 7.
					selection = MyProvider._ID + " = " + playlistId;
				} else {
					selection = selection + " AND "
							+ MyProvider._ID + " = " + playlistId;
				}
				break;
			case ALL_LAST_VIEW:
				tableName = TABLE_LAST_VIEW;
				break;

			case SINGLE_LAST_VIEW:
				tableName = TABLE_LAST_VIEW;
				String lastViewId = uri.getLastPathSegment ();
				if ( TextUtils.isEmpty ( selection ) ) {
					selection = MyProvider.TRACK_ID + " = " + lastViewId;
				} else {
					selection = selection + " AND "
							+ MyProvider.TRACK_ID + " = " + lastViewId;
				}
				break;
			default:
				throw new IllegalArgumentException ( "Wrong URI: " + uri );
		}
		SQLiteDatabase db = mDatabase.getWritableDatabase ();
		int cnt = db.delete ( tableName, selection, selectionArgs );
		// Observers of the request URI are notified after the delete, even when cnt is 0.
		getContext ().getContentResolver ().notifyChange ( uri, null );
		return cnt;
	}

	@Override public boolean onCreate () {
		Log.d ( TAG, "on create DB" );
		mDatabase = new AppDB ( getContext () );
		return true;
	}

	@Override
	public Uri insert ( Uri uri, ContentValues values ) {
		Uri rowUri = null;
		// Null values are rejected before any table is chosen or touched.
		if ( values == null ) {
			throw ( new NullPointerException () );
		}
		SQLiteDatabase db = mDatabase.getWritableDatabase ();
		String tableName;

		switch ( sUriMatcher.match ( uri ) ) {
			case ALL_FAVORITE:
				tableName = TABLE_FAVORITE;
				break;
			case SINGLE_FAVORITE:
				// An id in the URI is ignored. The row goes into the same table as with the table
				// URI and gets its own new _id.
				tableName = TABLE_FAVORITE;
				break;
			case ALL_PLAYLIST:
				tableName = TABLE_PLAYLIST;
				break;
			case SINGLE_PLAYLIST:
				tableName = TABLE_PLAYLIST;
				break;
			case ALL_LAST_VIEW:
				tableName = TABLE_LAST_VIEW;
				break;
			case SINGLE_LAST_VIEW:
				tableName = TABLE_LAST_VIEW;
				break;
			default:
				throw ( new IllegalArgumentException ( "Invalid Uri: " + uri ) );
		}
		// SQLiteDatabase.insert returns -1 on failure. For example, a second playlist with an
		// existing playlist_name breaks the UNIQUE rule, so this method returns null and sends no
		// notification.
		long rowId = db.insert ( tableName, null, values );
		if ( rowId > 0 ) {
			// The new id is appended to the request URI. For example, PLAYLIST_URI with new row 12
			// gives the playlist path ending in /12.
			rowUri = ContentUris.withAppendedId ( uri, rowId );
			getContext ().getContentResolver ().notifyChange ( uri, null );
			Log.i ( TAG, "INSERTED" );
		} else {
			Log.i ( TAG, "NOT INSERTED" );
		}
		return rowUri;
	}

	@Override
	public Cursor query ( Uri uri, String[] projection, String selection,
	                                      String[] selectionArgs, String sortOrder ) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder ();
		String tableName;
		switch ( sUriMatcher.match ( uri ) ) {
			case ALL_FAVORITE:
				tableName = TABLE_FAVORITE;
				break;

			case SINGLE_FAVORITE:
				tableName = TABLE_FAVORITE;
				String id = uri.getLastPathSegment ();
				// appendWhere adds this id test to the builder, and the query joins it by AND to
				// the caller's selection. In query, all three tables are narrowed on _id.
				queryBuilder.appendWhere ( _ID + " =" + id );
				break;

			case ALL_PLAYLIST:
				tableName = TABLE_PLAYLIST;
				break;

			case SINGLE_PLAYLIST:
				tableName = TABLE_PLAYLIST;
				String playlistId = uri.getLastPathSegment ();
				queryBuilder.appendWhere ( _ID + " =" + playlistId );
				break;

			case ALL_LAST_VIEW:
				tableName = TABLE_LAST_VIEW;
				break;

			case SINGLE_LAST_VIEW:
				tableName = TABLE_LAST_VIEW;
				String lastViewId = uri.getLastPathSegment ();
				queryBuilder.appendWhere ( _ID + " =" + lastViewId );
				break;
			default:
				throw ( new IllegalArgumentException ( "Invalid Uri: " + uri ) );
		}

		Log.i ( "query", tableName );
		// The selection and its arguments are logged only when both are given.
		if ( selection != null && selectionArgs != null ) {
			Log.i ( "query", selection );
			Log.i ( "query", Arrays.toString ( selectionArgs ) );
		}

		queryBuilder.setTables ( tableName );
		SQLiteDatabase db = mDatabase.getReadableDatabase ();
		Cursor c = queryBuilder.query ( db, projection, selection,
				selectionArgs, null, null, sortOrder );
		// Registering the request URI lets the cursor observe the notifyChange calls that insert,
		// update and delete make for that URI.
		c.setNotificationUri ( getContext ().getContentResolver (), uri );
		return c;
	}

	@Override
	public int update ( Uri uri, ContentValues values, String selection,
	                    String[] selectionArgs ) {
		// Favorites is the default table, so ALL_FAVORITE needs no assignment and only the other
		// cases change the table.
		String tableName = TABLE_FAVORITE;

		switch ( sUriMatcher.match ( uri ) ) {
			case SINGLE_FAVORITE:
				String id = uri.getLastPathSegment ();
				if ( TextUtils.isEmpty ( selection ) ) {
					// In update, single favorites are narrowed on track_id, while single playlist
					// and last-view rows are narrowed on _id.
					selection = "track_id = " + id;
				} else {
					selection = selection + " AND track_id = " + id;
				}
				break;

			case ALL_FAVORITE:
				break;

			case SINGLE_PLAYLIST:
				tableName = TABLE_PLAYLIST;
				String playlistId = uri.getLastPathSegment ();
				if ( TextUtils.isEmpty ( selection ) ) {
					selection = MyProvider._ID + " = " + playlistId;
				} else {
					selection = selection + " AND " + MyProvider._ID + " = " + playlistId;
				}
				break;

			case ALL_PLAYLIST:
				tableName = TABLE_PLAYLIST;
				break;

			case SINGLE_LAST_VIEW:
				tableName = TABLE_LAST_VIEW;
				String lastViewId = uri.getLastPathSegment ();
				if ( TextUtils.isEmpty ( selection ) ) {
					selection = " _id = " + lastViewId;
				} else {
					selection = selection + " AND _id = " + lastViewId;
				}
				break;

			case ALL_LAST_VIEW:
				tableName = TABLE_LAST_VIEW;
				break;

			default: {
				throw new IllegalArgumentException ( "Wrong URI: " + uri );
			}
		}
		SQLiteDatabase db = mDatabase.getWritableDatabase ();
		// update returns the number of changed rows, and observers are notified whatever that
		// number is.
		int cnt = db.update ( tableName, values, selection, selectionArgs );
		getContext ().getContentResolver ().notifyChange ( uri, null );
		return cnt;
	}


	private static class AppDB extends SQLiteOpenHelper {

		/**
		 * Name and version of the on-device database file. Raising the version makes the helper
		 * call onUpgrade the next time the database is opened.
		 */
		public static final String DATABASE_NAME = "db_watch_video";
		public static final int DATABASE_VERSION = 1;

		public AppDB ( final Context context ) {
			super ( context, DATABASE_NAME, null, DATABASE_VERSION );
		}

		@Override public void onCreate ( final SQLiteDatabase db ) {
			// playlist_name is UNIQUE, so inserting a duplicate name fails.
			String CREATE_TABLE_PLAYLIST = "CREATE TABLE IF NOT EXISTS "
					+ TABLE_PLAYLIST
					+ " "
					+ "( "
					+ MyProvider._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "playlist_name VARCHAR UNIQUE"
					+ ");";
			// Ids and names are stored as text columns. Both positions default to 0, and
			// date_added defaults to the time of insertion.
			String CREATE_TABLE_FAVORITE = "CREATE TABLE IF NOT EXISTS "
					+ TABLE_FAVORITE
					+ " "
					+ "( "
					+ MyProvider._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "position_video INTEGER DEFAULT 0, "
					+ "position_playlist INTEGER DEFAULT 0, "
					+ "other VARCHAR, "
					+ "playlist_name VARCHAR, "
					+ "type VARCHAR, "
					+ "channel_id VARCHAR, "
					+ "channel_title VARCHAR, "
					+ "track_id VARCHAR, "
					+ "track_name VARCHAR, "
					+ "track_duration VARCHAR, "
					+ "stream VARCHAR, "
					+ "artwork VARCHAR, "
					+ "publishedAt VARCHAR, "
					+ "date_added DATETIME DEFAULT CURRENT_TIMESTAMP"
					+ ");";
			String CREATE_TABLE_LAST_VIEW = "CREATE TABLE IF NOT EXISTS "
					+ TABLE_LAST_VIEW
					+ " "
					+ "( "
					+ MyProvider._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "other VARCHAR, "
					+ MyProvider.TRACK_ID + " VARCHAR, "
					+ "date_added DATETIME DEFAULT CURRENT_TIMESTAMP"
					+ ");";

			// IF NOT EXISTS lets these statements run again on a database that already has the
			// tables without failing.
			db.execSQL ( CREATE_TABLE_PLAYLIST );
			db.execSQL ( CREATE_TABLE_FAVORITE );
			db.execSQL ( CREATE_TABLE_LAST_VIEW );
		}

		@Override public void onUpgrade ( final SQLiteDatabase db, final int oldVersion,
		                                  final int newVersion ) {
			Log.i ( TAG, "on upgrade table" );
			// An upgrade re-runs onCreate, which only adds tables that are missing. Existing
			// tables keep their columns and rows.
			onCreate ( db );
		}
	}


}
