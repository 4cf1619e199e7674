/*
 * Shows media-store search results. Each row uses the fixed row_search_video layout, with the
 * TITLE column as its title and a thumbnail loaded from the DATA path. bindView and
 * getDropDownView both fill rows through the private getView helper. The drop-down path inflates a
 * new row on every call and binds it to the cursor returned by getItem.
 */
package brivero.max.player.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import brivero.max.player.R;
import brivero.max.player.app.MyApp;
import brivero.max.player.utils.MyImageUtil;

public class SearchCursorAdapter extends SimpleCursorAdapter {

	/**
	 * This one static layout feeds both the superclass and newView, so all rows share it.
	 */
	private static int sLayout = R.layout.row_search_video;
	private final MyImageUtil mMyImageUtil;
	protected LayoutInflater mInflater;
	protected Context ctx;

	public SearchCursorAdapter(Context context, Cursor c, String[] uiBindFrom,
			int[] uiBindTo) {
		super(context, sLayout, c, uiBindFrom, uiBindTo, 0);
		ctx = context;
		mInflater = LayoutInflater.from(context);
		mMyImageUtil = MyApp.getInstance().getMyImageUtil();
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(sLayout, null);
	}

	@Override
	public void bindView(View row, Context context, Cursor cursor) {
		// The superclass binds the mapped columns first. The helper then sets the title and
		// thumbnail, overwriting any mapping to those views.
		super.bindView(row, context, cursor);
		getView(row, cursor);

	}

	private View getView(View row, Cursor cursor) {
		TextView title = (TextView) row.findViewById(R.id.title);
		ImageView image = (ImageView) row.findViewById(R.id.thumbnail);
		String name = cursor.getString(cursor
				.getColumnIndex(MediaStore.Audio.Media.TITLE));
		String trackPath = cursor.getString(cursor
				.getColumnIndex(MediaStore.Audio.Media.DATA));

		title.setText(name);

		image.setImageBitmap(null);
		mMyImageUtil.loadImageLocalVideo(trackPath, image);

		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused. Every drop-down row is inflated fresh with the parent, so its
		// layout params apply.
		return getView(mInflater.inflate(sLayout, parent, false),
				(Cursor) getItem(position));
	}

}
