/*
 * Shows a drag-sortable list of tracks and keeps its own record of their order. The constructor
 * copies each cursor row's _ID, in cursor order, into dragModels. drop() repeats every drag on
 * that list, so getDragModel returns the ids in the order on screen. getView inflates a row or
 * reuses one, reads "track_name" and "stream" from the cursor that getItem returns, and loads the
 * thumbnail through the app-wide MyImageUtil.
 */
package brivero.max.player.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;

import brivero.max.player.R;
import brivero.max.player.app.MyApp;
import com.mobeta.android.dslv.SimpleDragSortCursorAdapter;
import brivero.max.player.utils.MyImageUtil;

public class DragListAdapter extends SimpleDragSortCursorAdapter {

	private static final String TAG = "DragListAdapter";
	protected LayoutInflater mInflater;

	private int mLayoutId;
	private MyImageUtil mMyImageUtil;
	private Context ctx;

	public DragListAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		ctx = context;
		mInflater = LayoutInflater.from(context);
		mLayoutId = layout;
		mMyImageUtil = MyApp.getInstance().getMyImageUtil();
		
		// The cursor must be non-null. An empty cursor makes moveToFirst false and leaves
		// dragModels empty. After this loop the cursor sits past its last row.
		if (c.moveToFirst()) {
			do {
				dragModels.add(c.getString(c.getColumnIndex(BaseColumns._ID)));
			} while (c.moveToNext());
		}
	}

	/**
	 * This initializer runs before the constructor body, even though it is declared later, so the
	 * list already exists when the constructor fills it.
	 */
	final LinkedList<String> dragModels = new LinkedList<String>();

	public LinkedList<String> getDragModel() {
		return dragModels;
	}

	@Override
	public void drop(int from, int to) {
		super.drop(from, to);
		Log.i("drop old", dragModels.toString());
		// The id is removed first and then inserted, so `to` indexes the shortened list. For
		// example, [a,b,c,d] with drop(0,2) becomes [b,c,d] and then [b,c,a,d].
		String dm = dragModels.remove(from);
		dragModels.add(to, dm);
		Log.i("drop new", dragModels.toString());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutId, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Cursor cursor = (Cursor) getItem(position);
		
		// Concatenating with "" turns a null track_name into the text "null" instead of passing
		// null to setText.
		String trackName = "" +  cursor.getString( cursor
				.getColumnIndex( "track_name" ) );
		String stream = cursor.getString( cursor
				.getColumnIndex( "stream" ) );
		
		viewHolder.title.setText(trackName);
		mMyImageUtil
				.loadImageLocalVideo("" + stream, viewHolder.image);

		return convertView;
	}

	private static class ViewHolder {
		private ImageView image;
		private TextView title;
	}
}
