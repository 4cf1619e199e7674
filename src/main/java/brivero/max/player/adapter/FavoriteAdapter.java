/*
 * Binds favorite tracks from a cursor and opens MenuActivitymain for the row whose menu button is
 * tapped. The row layout is fixed at construction: the given layout, or row_video_grid when
 * BaseActivity.sLayout is non-zero. bindView fills duration, published date and thumbnail from the
 * "track_duration", "publishedAt" and "stream" columns, and tags the menu button with the cursor
 * position. onClick reads that tag, moves the adapter's cursor there and builds a Track with
 * MySql.initTrack. The launched screen gets that track, a favorite flag of true and the playlist
 * name passed in here.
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

public class FavoriteAdapter extends SimpleCursorAdapter implements
		View.OnClickListener {

	private LayoutInflater mInflater;
	private Context ctx;
	private MyImageUtil mMyImageUtil;
	private int row;
	private boolean isGrid;
	private String mPlaylistName;

	public FavoriteAdapter(FragmentActivity context, int row, Cursor c,
			String[] uiBindFrom, int[] uiBindTo, String playlistName) {
		super(context, row, c, uiBindFrom, uiBindTo, 0);
		this.row = row;
		mPlaylistName = playlistName;
		ctx = context;
		mInflater = LayoutInflater.from(context);
		mMyImageUtil = MyApp.getInstance().getMyImageUtil();
		// sLayout is read only here, so changing it later does not affect an adapter that already
		// exists. A non-zero value overrides the row argument.
		isGrid = BaseActivity.sLayout != 0;
		if (isGrid)
			this.row = R.layout.row_video_grid;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// With a null parent, the layout params of the row layout's root are not applied.
		return mInflater.inflate(row, null);
	}

	@Override
	public void bindView(View row, Context context, Cursor cursor) {
		// The superclass first fills the views mapped by uiBindFrom and uiBindTo. The lines below
		// then set the remaining fields.
		super.bindView(row, context, cursor);
		ImageView menuToggleButton = (ImageView) row
				.findViewById(R.id.menuButton);
		TextView time = (TextView) row.findViewById(R.id.time);
		TextView publishedAt = (TextView) row
				.findViewById(R.id.titlePublishedAt);
		String trackPath = cursor.getString(cursor
				.getColumnIndex( "stream"));
		String duration = cursor.getString(cursor
				.getColumnIndex( "track_duration"));
		String publishedAtStr = cursor.getString(cursor
				.getColumnIndex( "publishedAt"));

		// onClick uses this tag to find the row. A recycled view gets the new position on every
		// bind.
		menuToggleButton.setTag(cursor.getPosition());
		menuToggleButton.setOnClickListener(this);
		time.setVisibility(View.VISIBLE);
		time.setText(duration);
		ImageView image = (ImageView) row.findViewById(R.id.thumbnail);
		// Drops any bitmap left over from the row this view showed before.
		image.setImageBitmap(null);
		mMyImageUtil.loadImageLocalVideo(trackPath, image);
		// The inflated layout may lack titlePublishedAt, so the field is set only when the view
		// exists.
		if (publishedAt != null)
			publishedAt.setText(publishedAtStr);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menuButton) {
			final Integer position = (Integer) v.getTag();
			Cursor cursor = getCursor();
			// This moves the cursor the adapter itself uses, so the cursor stays at the tapped row
			// afterwards.
			cursor.moveToPosition(position);
			final Track track = MySql.initTrack(cursor);
			ctx.startActivity(new Intent(ctx, MenuActivitymain.class)
					.putExtra("EXTRA_TRACK", (Parcelable) track)
					.putExtra("EXTRA_IS_FAVORITE", true)
					.putExtra("EXTRA_PLAYLIST_NAME",
							mPlaylistName));
		}
	}
}
