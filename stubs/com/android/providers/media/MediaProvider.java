/*
 * Stand-in for the device's media provider (authority "media"), which this host lacks: the videos
 * table of MediaStore.Video over its own SQLite database, answering query, insert, update and delete.
 * MediaScanner fills it from real files, as the device's media scanner would.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaProvider extends ContentProvider {

	private static final String TABLE_VIDEO = "video";

	private SQLiteOpenHelper mDatabase;

	@Override
	public boolean onCreate() {
		mDatabase = new SQLiteOpenHelper(getContext(), "external.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE_VIDEO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "_data TEXT UNIQUE, title TEXT, _display_name TEXT, _size INTEGER, date_added INTEGER, "
						+ "duration INTEGER, width INTEGER, height INTEGER, bucket_id TEXT, bucket_display_name TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/**
	 * Every uri reads the one video table, and an id at the uri's end is ignored. The device's
	 * provider limits the rows to that id.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = mDatabase.getReadableDatabase().query(TABLE_VIDEO, projection, selection, selectionArgs, null,
				null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mDatabase.getWritableDatabase().insertWithOnConflict(TABLE_VIDEO, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		notifyChange();
		return id > 0 ? ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id) : null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mDatabase.getWritableDatabase().update(TABLE_VIDEO, values, selection, selectionArgs);
		notifyChange();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mDatabase.getWritableDatabase().delete(TABLE_VIDEO, selection, selectionArgs);
		notifyChange();
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/video";
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
	}
}
