/*
 * Lists every video in MediaStore's external storage in a grid that shows each title, and starts
 * playback from the clicked item. onCreateView inflates the layout, binds the grid and calls
 * initList. initList builds the adapter, restarts the loader with this fragment as its callbacks,
 * and sends clicks to playVideos. Subclasses change what is listed by overriding getCursorLoader.
 */
package brivero.max.player.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import brivero.max.player.R;
import brivero.max.player.adapter.VideoAdapter;

public class VideoMedia extends BaseMedia {

	/**
	 * Derived from a fixed string, so the id is the same on every run; getLoaderId reads this
	 * field and never a subclass field with the same name.
	 */
	protected static int LOADER_ID = "VideoMedia".hashCode();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(getLayout(), container, false);
		grid = (AbsListView) rootView.findViewById(R.id.grid);
		initList();
		return rootView;
	}

	protected void initList() {
		final String[] uiBindFrom = { MediaStore.Video.Media.TITLE };
		final int[] uiBindTo = { R.id.title };

		// The adapter is created with no cursor, so the grid starts empty.
		adapter = new VideoAdapter(getActivity(), R.layout.row_video, null,
				uiBindFrom, uiBindTo);

		grid.setAdapter(adapter);

		// Prepare the loader
		this.getActivity().getLoaderManager()
				.restartLoader(getLoaderId(), null, this);

		// Track item click
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				final Cursor cursor = (Cursor) adapter
						.getItemAtPosition(position);
				playVideos(VideoMedia.this.getActivity(), cursor, position,
						true);
			}
		});
	}

	private int getLoaderId() {
		return LOADER_ID;
	}

	@Override
	protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
		// Null projection, selection and sort order return all columns of all videos in the
		// provider's default order.
		return new CursorLoader(getActivity(),
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
				null);
	}
}
