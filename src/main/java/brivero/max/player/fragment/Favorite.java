/*
 * Shows the tracks of one named playlist in a list or grid, using a cursor loader over the
 * favorites provider filtered by playlist name. The factory stores the playlist id and name as
 * arguments, onCreate reads them back, and onCreateView binds the adapter and restarts the loader
 * so the query uses that name. Tapping a row turns its cursor row into a Track and plays it only
 * when it is a video.
 */
package brivero.max.player.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.util.ArrayList;

import brivero.max.player.R;
import brivero.max.player.adapter.FavoriteAdapter;
import brivero.max.player.db.MyProvider;
import brivero.max.player.db.MySql;
import brivero.max.player.model.Track;
import brivero.max.player.utils.MyUtils;

public class Favorite extends DBFragment {

	/**
	 * The id is the hash of the simple class name, so every instance shares one loader slot in the
	 * activity's LoaderManager.
	 */
	protected static int		LOADER_ID	= Favorite.class.getSimpleName().hashCode();

	protected	AbsListView		grid;

	private String mPlaylistId;
	private String mPlaylistName;


	/**
	 * Arguments travel in the fragment's Bundle so they survive the framework recreating the
	 * fragment through its no-argument constructor.
	 */
	public static Favorite createInstance(String playlistId, String playlistName) {
		Favorite frag = new Favorite();
		Bundle b = new Bundle();
		b.putString("EXTRA_PLAYLIST_ID", playlistId);
		b.putString("EXTRA_PLAYLIST_NAME", playlistName);
		frag.setArguments(b);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		if(arg != null) {
			mPlaylistId = arg.getString("EXTRA_PLAYLIST_ID");
			mPlaylistName = arg.getString("EXTRA_PLAYLIST_NAME");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(getLayout(), container, false);
		grid = (AbsListView) rootView.findViewById(R.id.grid);
		initList();
		return rootView;
	}

	/**
	 * Copies every row into a Track and closes the cursor on both paths, so callers must not reuse
	 * it afterwards; a null or empty cursor yields an empty list.
	 */
	protected ArrayList<Track> initTracks(Cursor cursor) {
		ArrayList<Track> list = new ArrayList<Track>();
		if (cursor == null || !cursor.moveToFirst()) {
			// no tracks to read
			if (cursor != null) cursor.close();
			return list;
		}
		do {
			Track track = new Track();
			String trackId = cursor.getString(cursor.getColumnIndex("track_id"));
			String trackName = cursor.getString(cursor.getColumnIndex("track_name"));
			String stream = cursor.getString(cursor.getColumnIndex("stream"));
			String artwork = cursor.getString(cursor.getColumnIndex("artwork"));
			String duration = cursor.getString(cursor.getColumnIndex("track_duration"));
			String publishedAt = cursor.getString(cursor.getColumnIndex("publishedAt"));
			String type = cursor.getString(cursor.getColumnIndex("type"));
			track.setId(trackId);
			track.setTitle(trackName);
			track.setPath(stream);
			track.setType(type);
			track.setThumbnailURL(artwork);
			track.setDuration(duration);
			track.setPublishedAt(publishedAt);
			list.add(track);
		} while (cursor.moveToNext());
		if (cursor != null) cursor.close();
		return list;
	}

	protected void initList() {
		String[] uiBindFrom = { "track_name" };
		int[] uiBindTo = { R.id.title };
		// The adapter starts without a cursor, so the grid stays empty until a cursor is supplied.
		adapter = new FavoriteAdapter(getActivity(), R.layout.row_video, null, uiBindFrom, uiBindTo, mPlaylistName);
		grid.setAdapter(adapter);
		// restartLoader, unlike initLoader, drops any earlier loader under this id, so the query
		// is rebuilt with this fragment's playlist name.
		getActivity().getLoaderManager().restartLoader(getLoaderId(), null, this);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor c = (Cursor) parent.getItemAtPosition(position);
				Track track = MySql.initTrack(c);
				// Tapped rows that are not videos are ignored.
				if (track.isVideo()) {
					MyUtils.playVideo(getActivity(), track, true);
				}
			}
		});
	}

	protected int getLoaderId() {
		return LOADER_ID;
	}

	@Override
	protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
		String where = "playlist_name = ?";
		String[] selArg = { mPlaylistName };
		return new CursorLoader(getActivity(), MyProvider.FAVORITE_URI, null, where, selArg, null);
	}

}
