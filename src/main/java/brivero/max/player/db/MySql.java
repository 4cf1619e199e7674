/*
 * Static helpers that read and write the app's own content provider tables (playlists, favorite
 * rows that each copy a track's fields, and last views) and, for deleting and renaming, the device
 * MediaStore video table. Each write goes through the Context's ContentResolver. Most methods
 * report success as a boolean taken from the affected-row count or from a non-null insert URI.
 * Adding or removing favorite rows also updates the favorite map held by MyApp and broadcasts
 * ACTION_UPDATE_MAIN_FAVORITE so lists can refresh. Playlist rename and delete change the playlist
 * table first and go on to favorite rows only when that first step matched something.
 */
package brivero.max.player.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import brivero.max.player.app.MyApp;
import brivero.max.player.model.Track;

public class MySql {

    /**
     * Returns true only when a non-empty path names an existing file that File.delete removed. An
     * empty or null path, or a missing file, gives false without touching the disk.
     */
    private static boolean deleteFile(String path) {
        boolean result = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                result = file.delete();
            }
        }
        return result;
    }

    /**
     * Deletes the file first and only then the MediaStore video row with the given _ID, so a file
     * that can't be deleted leaves the index untouched. Returns true only when both steps succeed;
     * the favorite cleanup that follows does not change the result.
     */
    public static boolean removeMedia(Context context, String id, String path) {
        boolean result = false;
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String where = MediaStore.Video.VideoColumns._ID;
        result = deleteFile(path);
        if (result) {
            // Concatenating with the empty string turns the id into a selection argument string; a
            // null id becomes the text "null".
            result = context.getContentResolver().delete(uri, where + "=?", new String[]{"" + id}) > 0;
            if (result) {
                // Drops every favorite row for this track, in any playlist, once the video itself
                // is gone.
                removeFavorite(context, id);
            }
        }
        return result;
    }

    /**
     * Reassigns every favorite row with this track's id to the playlist named title, whichever
     * playlists the track was in before. Returns true only if at least one row changed; any
     * exception from the provider yields false.
     */
    public static boolean moveToPlaylist(Context context, Track model, String title) {
        boolean result = true;
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("playlist_name", title);
        String where = "track_id = ?";
        String selArgs[] = {model.getId()};
        try {
            int res = cr.update(MyProvider.FAVORITE_URI, values, where, selArgs);
            if (res > 0) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    /**
     * Inserts a playlist row holding only its name. Success means the provider returned a non-null
     * URI, and a thrown exception becomes false.
     */
    public static boolean createPlaylist(Context context, String name) {
        boolean result = true;
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues(1);
        values.put("playlist_name", name);
        try {
            Uri uri = cr.insert(MyProvider.PLAYLIST_URI, values);
            if (uri != null) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }


    /**
     * Stores a full copy of the track's fields as a favorite row tagged with the playlist name
     * data, so initTrack can later rebuild the Track from that row alone. On a non-null insert URI
     * it also records the track in MyApp's favorite map and broadcasts a refresh.
     */
    public static boolean addToPlaylist(Context context, Track model, String data) {
        boolean result = false;
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("playlist_name", data);
        values.put("track_id", model.getId());
        values.put("track_name", model.getName());
        values.put("stream", model.getPath());
        values.put("artwork", model.getThumbnailURL());
        values.put("channel_id", model.getChannelId());
        values.put("channel_title", model.getChannelTitle());
        values.put("type", model.getType());
        values.put("publishedAt", model.getPublishedAt());
        values.put("track_duration", model.getDuration());
        try {
            Uri uri = cr.insert(MyProvider.FAVORITE_URI, values);
            if (uri != null) {
                result = true;
            } else {
                result = false;
            }
            // The map update and broadcast run only after a successful insert. If either throws,
            // the catch leaves result as already set, so the method can still return true.
            if (result) {
                MyApp.getInstance().addToFavoriteMap(model);
                context.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE").putExtra("update_adapter", true));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }


    /**
     * Records a view by inserting only the track id into the last-view table; no other column is
     * written here. Exceptions are printed and give false.
     */
    public static boolean addToLastView(Context context, Track model) {
        boolean result = false;
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("track_id", model.getId());
        try {
            Uri uri = cr.insert(MyProvider.LAST_VIEW_URI, values);
            if (uri != null) {
                result = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Deletes the playlist rows with this name and, only if any were removed, every favorite row
     * assigned to that playlist. The result reflects the playlist table alone, so a playlist with
     * no tracks still returns true. An empty or null name returns false without any provider call.
     */
    public static boolean deletePlaylist(Context context, String name) {
        boolean result = false;
        if (!TextUtils.isEmpty(name)) {
            ContentResolver cr = context.getContentResolver();
            String where = "playlist_name = ?";
            String[] selArg = {name};
            int res = cr.delete(MyProvider.PLAYLIST_URI, where, selArg);
            if (res > 0) {
                cr.delete(MyProvider.FAVORITE_URI, where, selArg);
            }
            if (res > 0) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Renames the playlist row, then, only when that matched at least one row, moves favorite rows
     * from oldName to the new name using the same values. A null or empty new name returns false
     * without touching the provider.
     */
    public static boolean renamePlaylist(Context context, String oldName, String name) {
        boolean result = true;
        if (name != null && name.length() > 0) {
            Uri uri = MyProvider.PLAYLIST_URI;
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues(1);
            values.put("playlist_name", name);
            String where = "playlist_name = ?";
            String[] selArg = {oldName};
            int res = resolver.update(uri, values, where, selArg);
            if (res > 0) {
                resolver.update(MyProvider.FAVORITE_URI, values, where, selArg);
            }
            if (res > 0) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * With a non-empty playlistName only that playlist's row for the track is removed; otherwise
     * the track is removed from all playlists. When at least one row is deleted the track leaves
     * MyApp's favorite map and a refresh is broadcast.
     */
    public static boolean removeFavorite(final Context context, Track model, final String playlistName) {
        boolean res = false;
        try {
            Log.i("removeFavorite", model.getId());
            String where = "track_id = ?";
            String[] selArg = new String[]{model.getId()};
            // Example: id "12" with playlist "Road" gives the selection "track_id = ? AND
            // playlist_name = ?" with arguments {"12", "Road"}.
            if (!TextUtils.isEmpty(playlistName)) {
                where += " AND playlist_name = ?";
                selArg = new String[]{model.getId(), playlistName};
            }
            ContentResolver cr = context.getContentResolver();
            res = cr.delete(MyProvider.FAVORITE_URI, where, selArg) > 0;
            if (res) {
                MyApp.getInstance().removeFromFavoriteMap(model);
                context.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE").putExtra("update_adapter", true));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }

    /**
     * Id-only variant, used by removeMedia: deletes every favorite row for the id regardless of
     * playlist and updates the favorite map by id instead of by Track.
     */
    public static boolean removeFavorite(final Context context, String id) {
        boolean res = false;
        try {
            Log.i("removeFavorite", id + "");
            String where = "track_id = ?";
            String[] selArg = new String[]{id + ""};
            ContentResolver cr = context.getContentResolver();
            res = cr.delete(MyProvider.FAVORITE_URI, where, selArg) > 0;
            if (res) {
                MyApp.getInstance().removeFromFavoriteMap(id);
                context.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE").putExtra("update_adapter", true));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }

    /**
     * Sets the new title on every favorite row for this track and on the MediaStore video with the
     * same _ID. The MediaStore update runs even when no favorite row matched, but true is returned
     * only when the favorite update changed a row. An empty or null title changes nothing and
     * returns false.
     */
    public static boolean renameFavorite(final Context context, Track model, final String playlistName, String newTitle) {
        boolean result = false;
        Log.i("editFavorite", model.getId());
        try {
            if (!TextUtils.isEmpty(newTitle)) {
                String where = "track_id = ?";
                String[] selArg = new String[]{model.getId()};
                ContentValues values = new ContentValues();
                values.put("track_name", newTitle);
                ContentResolver resolver = context.getContentResolver();
                int res = resolver.update(MyProvider.FAVORITE_URI, values, where, selArg);
                if (res > 0) {
                    context.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE").putExtra("update_adapter", true));
                }
                ContentValues valuesMedia = new ContentValues();
                valuesMedia.put(MediaStore.Video.VideoColumns.TITLE, newTitle);
                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                String whereMedia = MediaStore.Video.VideoColumns._ID + " = ?";
                String[] selArgMedia = new String[]{model.getId()};
                // Its row count is ignored, so a track with no MediaStore entry does not make the
                // method fail.
                resolver.update(uri, valuesMedia, whereMedia, selArgMedia);
                if (res > 0) {
                    result = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }


    /**
     * Builds a Track from the cursor's current favorite-table row without moving the cursor, so
     * the caller must position it first. Every column read here must be in the cursor's
     * projection. Duration stays the stored string, and the video flag is always set.
     */
    public static Track initTrack(Cursor cursor) {
        Track model = new Track();
        String publishedAt = cursor.getString(cursor
                .getColumnIndex("publishedAt"));
        String id = cursor.getString(cursor
                .getColumnIndex("track_id"));
        String trackName = cursor.getString(cursor
                .getColumnIndex("track_name"));
        String trackPath = cursor.getString(cursor
                .getColumnIndex("stream"));
        String type = cursor.getString(cursor
                .getColumnIndex("type"));
        String artwork = cursor.getString(cursor
                .getColumnIndex("artwork"));
        String duration = cursor.getString(cursor
                .getColumnIndex("track_duration"));
        String channel_id = cursor.getString(cursor
                .getColumnIndex("channel_id"));
        String channel_title = cursor.getString(cursor
                .getColumnIndex("channel_title"));

        model.setId(id);
        model.setVideo(true);
        model.setDuration(duration);
        model.setPath(trackPath);
        model.setType(type);
        model.setThumbnailURL(artwork);
        model.setTitle(trackName);
        model.setChannelId(channel_id);
        model.setChannelTitle(channel_title);
        model.setPublishedAt(publishedAt);
        return model;
    }

    /**
     * Writes list order as the stored position: the id at index i gets position i, so ["7", "3"]
     * sets row _id 7 to "0" and _id 3 to "1". All updates go in one applyBatch call; failures are
     * only printed and nothing is returned.
     */
    public static void setNewPosition(Context context, LinkedList<String> dragModels, String playlistName) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (int i = 0; i < dragModels.size(); i++) {
            String id = dragModels.get(i);
            String column = "position_video";
            // An empty playlist name or the value "---max---" selects position_video, any other
            // name position_playlist. The choice is the same for every id in the loop.
            if (!TextUtils.isEmpty(playlistName)) {
                if (playlistName.equals("---max---")) {
                    column = "position_video";
                } else {
                    column = "position_playlist";
                }
            }
            // Each operation targets one favorite row by its own _id column, not by track_id.
            ops.add(ContentProviderOperation.newUpdate(MyProvider.FAVORITE_URI)
                    .withValue(column, String.valueOf(i))
                    .withSelection("_id = " + id, null)
                    .build());
        }
        try {
            ContentProviderResult[] res = context.getContentResolver().
                    applyBatch("marvella.max.player.authorities_my_provider", ops);
            // One result per operation, in list order; count is the number of rows that update
            // touched.
            for (ContentProviderResult contentProviderResult : res) {
                Log.i("setNewPosition()", contentProviderResult.count + "");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as deletePlaylist: the playlist row first, then its favorite rows only if the
     * playlist existed. The result depends on the playlist table alone.
     */
    public static boolean removePlaylist(Context context, String name) {
        boolean result = false;
        if (!TextUtils.isEmpty(name)) {
            ContentResolver cr = context.getContentResolver();
            String where = "playlist_name = ? ";
            String[] selArg = {name};
            int res = cr.delete(MyProvider.PLAYLIST_URI, where, selArg);
            if (res > 0) {
                cr.delete(MyProvider.FAVORITE_URI, where, selArg);
            }
            if (res > 0) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Deletes the playlist row but keeps its tracks, clearing playlist_name to an empty string on
     * each favorite row that pointed at it.
     */
    public static boolean removePlaylistWithoutElements(Context context, String name) {
        boolean result = false;
        if (!TextUtils.isEmpty(name)) {
            ContentResolver cr = context.getContentResolver();
            String where = "playlist_name = ? ";
            String[] selArg = {name};
            if (cr.delete(MyProvider.PLAYLIST_URI, where, selArg) > 0) {
                result = true;
            } else {
                result = false;
            }
            // Favorite rows are queried even when no playlist row was deleted. Each row update
            // below overwrites result, so when rows exist it ends as the last update's outcome,
            // otherwise as the playlist delete's.
            Cursor c = cr.query(MyProvider.FAVORITE_URI, null, where, selArg, null);
            if (c != null && c.moveToFirst()) {
                try {
                    do {
                        ContentValues values = new ContentValues();
                        values.put("playlist_name", "");
                        int res = cr.update(MyProvider.FAVORITE_URI, values, "_id = ?",
                                new String[]{c.getString(c.getColumnIndex("_id"))});
                        if (res > 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    } while (c.moveToNext());
                } catch (Exception ex) {
                    // A failure mid-loop skips the remaining rows and returns false; rows already
                    // updated stay cleared.
                    ex.printStackTrace();
                    result = false;
                }
            }
            // Closed after the query whether or not it returned rows.
            if (c != null) c.close();
        }
        return result;
    }

}
