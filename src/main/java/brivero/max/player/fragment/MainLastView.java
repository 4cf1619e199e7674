/*
 * Lists media store videos that appear in the app's last-viewed table and plays the tapped one.
 * The loader query first reads the stored track ids, then asks the media store for external videos
 * whose _ID is in that set.
 */
package brivero.max.player.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import brivero.max.player.R;
import brivero.max.player.adapter.VideoAdapter;
import brivero.max.player.db.MyProvider;

public class MainLastView extends DBFragment {

	protected static int		LOADER_ID	= MainLastView.class.getSimpleName().hashCode();

	protected	AbsListView		grid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(getLayout(), container, false);
		grid = (AbsListView) rootView.findViewById(R.id.grid);
		initList();
		return rootView;
	}

	protected void initList() {
		String[] uiBindFrom = { MediaStore.Video.Media.TITLE };
		int[] uiBindTo = { R.id.title };
		// The adapter starts without a cursor, so the grid stays empty until a cursor is supplied.
		adapter = new VideoAdapter(getActivity(), R.layout.row_video, null, uiBindFrom, uiBindTo);
		grid.setAdapter(adapter);
		getActivity().getLoaderManager().restartLoader(getLoaderId(), null, this);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				playVideos(getActivity(), cursor, position, false);
			}
		});
	}

	protected int getLoaderId() {
		return LOADER_ID;
	}

	@Override
	protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
		StringBuilder sb = new StringBuilder();
		// This lookup runs synchronously when the loader is requested, before the CursorLoader
		// exists.
		Cursor cursor = getActivity().getContentResolver().query(MyProvider.LAST_VIEW_URI, null, null, null, "date_added DESC");
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String name = cursor.getString(cursor.getColumnIndex("track_id"));
				sb.append(name);
				// The comma goes between ids only, so ids 12 and 7 give '12,7'.
				if (!cursor.isLast()) {
					sb.append(",");
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null) cursor.close();
		String ids = sb.toString();
		// For '12,7' the clause is '_id IN (12,7)'; with no history it becomes '_id IN ()'. No
		// sort order is passed, so rows follow the media store's order rather than the date_added
		// order read above.
		String where = BaseColumns._ID + " IN (" + ids + ")";
		return new CursorLoader(getActivity(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, where, null, null);
	}

}
