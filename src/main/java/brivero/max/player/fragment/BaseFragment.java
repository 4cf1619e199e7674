/*
 * Base for the app's fragments: it swaps or stacks fragments in the host activity's containers,
 * picks a list or grid layout from a global setting, and turns a cursor of videos into Track
 * objects for playback. Playback follows BaseActivity.isBuiltInVideoViewer. When it is set, every
 * row of the cursor becomes a Track in a list handed to VideoPlayerActivity along with the tapped
 * index. Otherwise only the current row is converted and the file goes to MyUtils.openVideo.
 * Either way the tapped track can be recorded as a last view. playVideos reads MediaStore video
 * columns, while playVideosDB reads the favorite table's columns.
 */
package brivero.max.player.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import brivero.max.player.BaseActivity;
import brivero.max.player.R;
import brivero.max.player.model.Track;
import brivero.max.player.player_video.VideoPlayerActivity;
import brivero.max.player.utils.MyUtils;

public class BaseFragment extends Fragment {
    /**
     * Simple name of the runtime subclass, so each fragment logs under its own tag.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Replaces whatever is in R.id.mainLayout without a back stack entry, so Back does not return
     * to the previous sub page. A null fragment is ignored, and an attached activity is required.
     */
    protected void changeSubPage(Fragment model) {
        if (model != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.mainLayout, model)
                    .commit();
        }
    }

    /**
     * Expects the cursor to sit on the tapped row, with position being that row's index in the
     * cursor.
     */
    protected void playVideos(Context context, Cursor cursor, int position, boolean isAddLastView) {
        // Read from the current row before anything moves the cursor; only the external viewer
        // branch uses it.
        String path = cursor.getString(cursor
                .getColumnIndex(MediaStore.Video.VideoColumns.DATA));
        if (BaseActivity.isBuiltInVideoViewer) {
            ArrayList<Track> trackList = new ArrayList<>();
            // The loop leaves the cursor after its last row, so it must be repositioned before it
            // is read again.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String fullpath = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                    String _id = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Video.VideoColumns._ID));
                    String title = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Video.VideoColumns.TITLE));
                    String catId = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID));
                    String catTitle = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME));
                    long duration = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                    long date = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Video.VideoColumns.DATE_ADDED));
                    Track item = new Track();
                    // Width and height are read only on API 16 and later and packed as "w_h" into
                    // the album id field, so 1920 by 1080 gives "1920_1080".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        int w = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.WIDTH));
                        int h = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.HEIGHT));
                        item.setAlbumId(w + "_" + h);
                    }
                    // MediaStore stores duration in milliseconds; 125000 becomes 125 seconds
                    // before formatting.
                    item.setDuration(MyUtils.secondsToString(duration / 1000));
                    item.setPublishedAt(MyUtils.convertDateToString(date));
                    item.setId(_id);
                    item.setTitle(title);
                    item.setChannelTitle(catTitle);
                    item.setChannelId(catId);
                    item.setPath(fullpath);
                    item.setType("max");
                    trackList.add(item);
                } while (cursor.moveToNext());
            }
            // The whole list and the tapped index go to VideoPlayerActivity as extras.
            Intent intent = new Intent(context, VideoPlayerActivity.class)
                    .putParcelableArrayListExtra("EXTRA_VIDEOS", trackList)
                    .putExtra("EXTRA_POSITION", position);
            startActivity(intent);
            // A position outside the list throws here and is caught, so the player still starts
            // but no last view is recorded.
            try {
                Track model = trackList.get(position);
                if (isAddLastView) {
                    MyUtils.addToLastView(context, model);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // External viewer: only the current row is converted, and only so that it can be saved
            // as a last view.
            String catId = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID));
            String catTitle = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME));
            String fullpath = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Video.VideoColumns.DATA));
            String _id = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Video.VideoColumns._ID));
            String title = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Video.VideoColumns.TITLE));
            long duration = cursor.getLong(cursor
                    .getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
            long date = cursor.getLong(cursor
                    .getColumnIndex(MediaStore.Video.VideoColumns.DATE_ADDED));
            Track item = new Track();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                int w = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.WIDTH));
                int h = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.HEIGHT));
                item.setAlbumId(w + "_" + h);
            }
            item.setDuration(MyUtils.secondsToString(duration / 1000));
            item.setPublishedAt(MyUtils.convertDateToString(date));
            item.setId(_id);
            item.setTitle(title);
            item.setChannelTitle(catTitle);
            item.setChannelId(catId);
            item.setPath(fullpath);
            item.setType("max");
            if (isAddLastView) {
                try {
                    MyUtils.addToLastView(context, item);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Opens the path read at the start; the Track built above is not passed along.
            MyUtils.openVideo(getActivity(), path);
        }
    }

    /**
     * Same two paths as playVideos, but reading favorite-table columns, so the cursor must come
     * from the app's favorite provider rather than from MediaStore.
     */
    protected void playVideosDB(Context context, Cursor cursor, int position, boolean isAddLastView) {
        if (BaseActivity.isBuiltInVideoViewer) {
            ArrayList<Track> trackList = new ArrayList<>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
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
                    Track model = new Track();
                    // Replaced by setType(type) a few lines below, so the stored type is what ends
                    // up on the Track.
                    model.setType("max");
                    model.setId(id);
                    model.setVideo(true);
                    // Duration is kept as the stored string rather than recomputed from
                    // milliseconds.
                    model.setDuration(duration);
                    model.setPath(trackPath);
                    model.setType(type);
                    model.setThumbnailURL(artwork);
                    model.setTitle(trackName);

                    model.setChannelId(channel_id);
                    model.setChannelTitle(channel_title);
                    model.setPublishedAt(publishedAt);

                    trackList.add(model);
                } while (cursor.moveToNext());
            }
            Intent intent = new Intent(context, VideoPlayerActivity.class)
                    .putParcelableArrayListExtra("EXTRA_VIDEOS", trackList)
                    .putExtra("EXTRA_POSITION", position);
            startActivity(intent);
            try {
                Track model = trackList.get(position);
                if (isAddLastView) {
                    MyUtils.addToLastView(context, model);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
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
            Track model = new Track();
            model.setType("max");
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
            if (isAddLastView) {
                try {
                    MyUtils.addToLastView(context, model);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The external viewer gets the stream column of the current row.
            MyUtils.openVideo(getActivity(), trackPath);
        }
    }


    /**
     * Delegates to MyUtils.playVideo with its flag set to true; a null track does nothing.
     */
    protected void playVideo(Track model) {
        if (model != null) {
            MyUtils.playVideo(getActivity(), model, true);
        }
    }

    /**
     * Maps BaseActivity.sLayout to a layout: 0 is the list, 1 to 3 are grids of 2, 3 or 4 columns,
     * and any other value falls back to the list.
     */
    protected int getLayout() {
        int res;
        switch (BaseActivity.sLayout) {
            case 0:
                res = R.layout.fragment_list;
                break;
            case 1:
                res = R.layout.fragment_grid_2;
                break;
            case 2:
                res = R.layout.fragment_grid_3;
                break;
            case 3:
                res = R.layout.fragment_grid_4;
                break;
            default:
                res = R.layout.fragment_list;
                break;
        }
        return res;
    }

    /**
     * Replaces the content of R.id.container with no back stack entry; null is ignored.
     */
    protected void changePage(Fragment fragment) {
        if (fragment != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    /**
     * Adds the fragment over R.id.main instead of replacing, and records the transaction so Back
     * removes it and reveals the fragment below. commit() is asynchronous, so the fragment is not
     * yet attached when this returns.
     */
    protected void addPage(Fragment fragment) {
        if (fragment != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .addToBackStack(null)
                    .add(R.id.main, fragment)
                    .commit();
        }
    }
}
