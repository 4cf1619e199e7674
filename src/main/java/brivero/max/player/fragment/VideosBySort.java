/*
 * Lists all videos in one of eight sort orders, chosen by an index passed at creation. newInstance
 * stores the index in the arguments, and onCreate reads it (0 if missing) before calling the
 * parent. getCursorLoader maps it to a MediaStore ORDER BY clause.
 */
package brivero.max.player.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import brivero.max.player.model.Constant;

public class VideosBySort extends VideoMedia {

	private int mSortPosition;

	public static VideosBySort newInstance(int id) {
		final Bundle bundle = new Bundle();
		bundle.putInt(Constant.EXTRA_ID, id);
		VideosBySort fragment = new VideosBySort();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mSortPosition = getArguments().getInt(Constant.EXTRA_ID, 0);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
		String _sort = null;

		// Indices 0–7 cover title, date added, duration and size, each in both directions; for
		// example, 2 gives DATE_ADDED DESC, so the newest videos come first. Any other value
		// leaves the sort null, and the provider's default order applies.
		switch (mSortPosition) {
		case 0:
			_sort = MediaStore.Video.Media.TITLE + " ASC";
			break;
		case 1:
			_sort = MediaStore.Video.Media.TITLE + " DESC";
			break;
		case 2:
			_sort = MediaStore.Video.Media.DATE_ADDED + " DESC";
			break;
		case 3:
			_sort = MediaStore.Video.Media.DATE_ADDED + " ASC";
			break;
		case 4:
			_sort = MediaStore.Video.Media.DURATION + " ASC";
			break;
		case 5:
			_sort = MediaStore.Video.Media.DURATION + " DESC";
			break;
		case 6:
			_sort = MediaStore.Video.Media.SIZE + " ASC";
			break;
		case 7:
			_sort = MediaStore.Video.Media.SIZE + " DESC";
			break;
		default:
			break;
		}

		return new CursorLoader(getActivity(),
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
				_sort);
	}

}
