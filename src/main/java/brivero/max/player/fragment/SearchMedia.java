/*
 * Lists videos whose title contains a search text passed in at creation, using the parent's grid,
 * adapter and click handling. newInstance stores the text in the arguments and onCreate reads it.
 * initList is overridden so that the loader runs under this class's own id, and getCursorLoader
 * turns the text into a LIKE filter.
 */
package brivero.max.player.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import brivero.max.player.R;
import brivero.max.player.adapter.VideoAdapter;
import brivero.max.player.model.Constant;

public class SearchMedia extends VideoMedia {

	private String mQuery;

	/**
	 * Static fields are not overridden, so VideoMedia.getLoaderId would still return VideoMedia's
	 * id; initList here passes this class's value directly, keeping the search loader separate
	 * from the plain list's loader.
	 */
	protected static int LOADER_ID = "SearchMedia".hashCode();

	private int mOrder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(getLayout(), container, false);
		grid = (AbsListView) rootView.findViewById(R.id.grid);
		initList();
		return rootView;
	}

	public static SearchMedia newInstance(String query) {
		final Bundle bundle = new Bundle();
		bundle.putString(Constant.EXTRA_QUERY, query);
		SearchMedia fragment = new SearchMedia();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The arguments bundle may be missing; mQuery then stays null and the search lists every
		// video.
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null)
			mQuery = bundle.getString(Constant.EXTRA_QUERY);
	}

	@Override
	protected void initList() {
		final String[] uiBindFrom = { MediaStore.Video.Media.TITLE };
		final int[] uiBindTo = { R.id.title };

		adapter = new VideoAdapter(getActivity(), R.layout.row_video, null,
				uiBindFrom, uiBindTo);
		
		grid.setAdapter(adapter);

		// Prepare the loader

		this.getActivity().getLoaderManager().restartLoader(LOADER_ID, null,
				this);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				final Cursor cursor = (Cursor) adapter
						.getItemAtPosition(position);
				SearchMedia.this.playVideos(SearchMedia.this.getActivity(),
						cursor, position, true);
			}
		});
	}

	@Override
	protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
		String selection = null;
		String[] selArg = null;

		// An empty or null query leaves the selection null, so all videos match; otherwise "cat"
		// becomes TITLE like ? with "%cat%", which matches the text anywhere in the title. Because
		// the text goes in as an argument, quotes need no escaping, but % and _ inside it still
		// act as wildcards.
		if (!TextUtils.isEmpty(mQuery)) {
			selection = MediaStore.Video.Media.TITLE + " like ?";
			selArg = new String[] { "%" + mQuery + "%" };
		}

		Log.i("getCursorLoader", "" + mQuery);
		Log.i("getCursorLoader", "" + selection);

		return new CursorLoader(getActivity(),
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection,
				selArg, null);
	}

}
