/*
 * Fills a spinner with video album names loaded in the background and, on each selection, swaps in
 * a sub-page listing the media of that album. The loader callback stores the returned set and
 * builds the spinner from it. The selected index is saved to preferences and restored the next
 * time the spinner is built.
 */
package brivero.max.player.fragment;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashSet;

import brivero.max.player.R;
import brivero.max.player.adapter.SpinnerAdapter;
import brivero.max.player.loader.SqlLoader;
import brivero.max.player.utils.MyUtils;

public class MainCategories extends BaseFragment {

	private final static String	SPINNER_POSITION_CATEGORIES	= "SPINNER_POSITION_CATEGORIES";
	private static final int	LOADER_INIT_ID				= MainCategories.class.getSimpleName().hashCode();

	private HashSet<String>		listAlbums					= new HashSet<String>();
	private Spinner				mSpinner;
	private ArrayAdapter<String> mAdapter;

	private LoaderManager.LoaderCallbacks<HashSet<String>> loaderCallback = new LoaderManager.LoaderCallbacks<HashSet<String>>() {

		@Override
		public void onLoadFinished(Loader<HashSet<String>> loader, HashSet<String> map) {
			// A null result leaves the previous set and spinner untouched.
			if (map != null) {
				listAlbums = map;
				initSpinner(map);
			}
		}

		@Override
		public Loader<HashSet<String>> onCreateLoader(int id, Bundle args) {
			return SqlLoader.initVideosAlbums(getActivity().getApplicationContext());
		}

		@Override
		public void onLoaderReset(Loader<HashSet<String>> loader) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_videos_and_categories, container, false);
		mSpinner = (Spinner) rootView.findViewById(R.id.spinner);
		// initLoader reuses an existing loader with this id, and forceLoad makes it query again
		// even if it already holds a result.
		getActivity().getLoaderManager().initLoader(LOADER_INIT_ID, savedInstanceState, loaderCallback).forceLoad();
		return rootView;
	}

	private void initSpinner(HashSet<String> map) {
		final ArrayList<String> data = new ArrayList<String>();
		// Index 0 is the localized 'all' entry, so album names start at index 1, in the order the
		// set iterates.
		data.add(getString(R.string.all));
		for (String item : map) {
			data.add(item);
		}
		mAdapter = new SpinnerAdapter(getActivity(), data.toArray(new String[] {}), SpinnerAdapter.PageType.FOLDERS);
		mAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(mAdapter);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String item = (String) parent.getItemAtPosition(position);
				changeSubPage(MediaByCategory.newInstance(item));
				MyUtils.putPrefInt(getActivity(), SPINNER_POSITION_CATEGORIES, position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// A saved index beyond the current item count, for example 5 when only three albums plus
		// 'all' exist, falls back to 0; the selection listener then opens the matching sub-page.
		int selectionPos = MyUtils.getPrefInt(getActivity(), SPINNER_POSITION_CATEGORIES, 0);
		if (selectionPos < mAdapter.getCount()) {
			mSpinner.setSelection(selectionPos);
		} else {
			mSpinner.setSelection(0);
		}
	};

}
