/*
 * Builds a loader that collects, off the main thread, the folder names of every video in the
 * external MediaStore.
 */
package brivero.max.player.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.HashSet;

public class SqlLoader {

	/** The distinct folders of the device's videos */
	public static Loader<HashSet<String>> initVideosAlbums(Context context) {
		return new AsyncTaskLoader<HashSet<String>>(context) {

			@Override
			public HashSet<String> loadInBackground() {
				// A set, so a folder holding several videos appears once and the names come in no
				// fixed order. Rows with a null name are skipped, and a null or empty cursor gives
				// an empty set.
				HashSet<String> albums = new HashSet<String>();
				String[] proj = { MediaStore.Video.Media.BUCKET_DISPLAY_NAME };
				Cursor cursor = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						proj, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					do {
						String name = cursor.getString(0);
						if (name != null) {
							albums.add(name);
						}
					} while (cursor.moveToNext());
				}
				if (cursor != null) cursor.close();
				return albums;
			}
		};
	}
}
