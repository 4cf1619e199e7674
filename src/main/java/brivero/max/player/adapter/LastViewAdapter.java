/*
 * Binds recently viewed tracks from a cursor and opens MenuActivitymain for the row whose menu
 * button is tapped. As in the favorites list, the layout is the given row or row_video_grid when
 * BaseActivity.sLayout is non-zero. bindView reads "publishedAt", "stream" and "track_duration"
 * and tags the menu button with the cursor position. onClick moves the cursor to that position and
 * builds the Track with MySql.initTrack. The launched screen gets a favorite flag of false and a
 * from-last-view flag of true, with no playlist name.
 */
package brivero.max.player.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import brivero.max.player.BaseActivity;
import brivero.max.player.MenuActivitymain;
import brivero.max.player.R;
import brivero.max.player.app.MyApp;
import brivero.max.player.db.MySql;
import brivero.max.player.model.Track;
import brivero.max.player.utils.MyImageUtil;

public class LastViewAdapter extends SimpleCursorAdapter implements
		View.OnClickListener {

	private LayoutInflater mInflater;
	private Context ctx;
	private MyImageUtil mMyImageUtil;
	private int row;
	private boolean isGrid;

	public LastViewAdapter(FragmentActivity context, int row, Cursor c,
			String[] uiBindFrom, int[] uiBindTo) {
		super(context, row, c, uiBindFrom, uiBindTo, 0);
		this.row = row;
		ctx = context;
		mInflater = LayoutInflater.from(context);
		mMyImageUtil = MyApp.getInstance().getMyImageUtil();
		isGrid = BaseActivity.sLayout != 0;
		if (isGrid)
			this.row = R.layout.row_video_grid;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflating with a null parent means the row root's layout params are not applied.
		return mInflater.inflate(row, null);
	}

	@Override
	public void bindView(View row, Context context, Cursor cursor) {
		// Views mapped by uiBindFrom and uiBindTo are filled before the extra fields.
		super.bindView(row, context, cursor);
		ImageButton menuToggleButton = (ImageButton) row
				.findViewById(R.id.menuButton);
		TextView publishedAt = (TextView) row
				.findViewById(R.id.titlePublishedAt);
		TextView time = (TextView) row.findViewById(R.id.time);

		String publishedAtStr = cursor.getString(cursor
				.getColumnIndex( "publishedAt"));
		String trackPath = cursor.getString(cursor
				.getColumnIndex( "stream"));
		// isVideo is always true, so only the first branch runs: the menu button and duration are
		// always shown.
		boolean isVideo = true;
		String duration = cursor.getString(cursor
				.getColumnIndex( "track_duration"));

		// The position stored here is how onClick finds the row again. A rebind of a recycled view
		// replaces it.
		menuToggleButton.setTag(cursor.getPosition());
		menuToggleButton.setOnClickListener(this);

		if (isVideo) {
			menuToggleButton.setVisibility(View.VISIBLE);
			time.setVisibility(View.VISIBLE);
			time.setText(duration);
		} else {
			menuToggleButton.setVisibility(View.GONE);
			time.setVisibility(View.GONE);
		}

		ImageView image = (ImageView) row.findViewById(R.id.thumbnail);
		// Clears any bitmap from the view's previous row before the new thumbnail is requested.
		image.setImageBitmap(null);
		mMyImageUtil.loadImageLocalVideo(trackPath, image);
		// The current layout may lack titlePublishedAt, hence the null check.
		if (publishedAt != null)
			publishedAt.setText(publishedAtStr);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menuButton) {
			Integer position = (Integer) v.getTag();
			Cursor cursor = getCursor();
			// This repositions the adapter's own cursor to the tapped row before MySql.initTrack
			// reads it.
			cursor.moveToPosition(position);
			Track track = MySql.initTrack(cursor);
			ctx.startActivity(new Intent(ctx, MenuActivitymain.class)
					.putExtra("EXTRA_TRACK", (Parcelable) track)
					.putExtra("EXTRA_IS_FAVORITE", false)
					.putExtra("EXTRA_FROM_LAST_VIEW", true));
		}
	}

}
