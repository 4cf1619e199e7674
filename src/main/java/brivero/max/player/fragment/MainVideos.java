/*
 * Videos page: a spinner of sort orders. Its selection is kept in BaseActivity.sSortOrder and in
 * the global PREF_SEARCH_ORDERS preference, and every selection swaps in a VideosBySort sub-page
 * built for that position.
 */
package brivero.max.player.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import brivero.max.player.BaseActivity;
import brivero.max.player.R;
import brivero.max.player.adapter.SpinnerAdapter;
import brivero.max.player.model.Constant;
import brivero.max.player.utils.MyUtils;

/** The Videos page: a spinner of the sort orders over the videos of VideosBySort */
public class MainVideos extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_videos_and_categories, container, false);
		Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner);
		SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), getResources().getStringArray(R.array.entries_sort),
				SpinnerAdapter.PageType.VIDEOS);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The static is the value the next spinner built here is set to.
				BaseActivity.sSortOrder = position;
				MyUtils.putGlobalPrefInt(getActivity(), Constant.PREF_SEARCH_ORDERS, position);
				changeSubPage(VideosBySort.newInstance(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// A stored order past the end of the list, such as 9 with eight entries, falls back to 0.
		// The spinner reports this initial selection to the listener too, and that is what puts up
		// the first list.
		spinner.setSelection(BaseActivity.sSortOrder < adapter.getCount() ? BaseActivity.sSortOrder : 0);
		return rootView;
	}
}
