/*
 * Shows the device's videos from MediaStore, narrowed to one folder (bucket) name given at
 * creation, or all videos when that name equals the localized "all" string. newInstance puts the
 * name in the arguments, onCreate reads it, and getCursorLoader builds the query from it when the
 * parent class starts its loader.
 */
package brivero.max.player.fragment;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import brivero.max.player.R;
import brivero.max.player.model.Constant;

public class MediaByCategory extends VideoMedia {

	private String mCategoryId;
	
	private String mAllString;

	public static MediaByCategory newInstance(String id) {
		final Bundle bundle = new Bundle();
		bundle.putString(Constant.EXTRA_ID, id);
		MediaByCategory fragment = new MediaByCategory();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mCategoryId = getArguments().getString(Constant.EXTRA_ID);
		mAllString = getString(R.string.all);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Loader<Cursor> getCursorLoader(int id, Bundle args) {
		// Null selection and arguments return every video; otherwise an id such as "Camera"
		// becomes BUCKET_DISPLAY_NAME = ? with ["Camera"].
		String selection = null;
		String[] selArg = null;

		// ALL: no filter
		if (mAllString.equals(mCategoryId)) {

		}
		// OF A DIRECTORY
		else {
			selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
			selArg = new String[] { mCategoryId };
		}

		return new CursorLoader(getActivity(),
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection,
				selArg, null);
	}

}
