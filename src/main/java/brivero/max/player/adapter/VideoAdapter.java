/*
 * Lists videos from a MediaStore video cursor, in list rows or, when BaseActivity.sLayout is
 * non-zero, in row_video_grid rows. bindView sets the title, labelled duration and date, and
 * thumbnail, and tags the menu button with the cursor position. onClick moves the cursor to that
 * position and rereads its columns. It builds a Track directly from the MediaStore fields, with
 * type "max", then launches MenuActivitymain with the track and a favorite flag of false.
 */
package brivero.max.player.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcelable;
import android.provider.MediaStore;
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
import brivero.max.player.model.Track;
import brivero.max.player.utils.MyImageUtil;
import brivero.max.player.utils.MyUtils;

public class VideoAdapter extends SimpleCursorAdapter implements View.OnClickListener {

	private int row;
	private boolean isGrid;
	protected LayoutInflater mInflater;

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.menuButton) {
			// This is the cursor position that bindView stored on the button.
			Integer position = (Integer) v.getTag();
			Cursor cursor = getCursor();
			cursor.moveToPosition(position);
			String id = cursor
					.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
			String trackName = cursor.getString(cursor
					.getColumnIndex(MediaStore.Video.Media.TITLE));
			String trackPath = cursor.getString(cursor
					.getColumnIndex(MediaStore.Video.Media.DATA));
			String type = "max";
			long duration = cursor.getLong(cursor
					.getColumnIndex(MediaStore.Video.Media.DURATION));
			long date = cursor.getLong(cursor
					.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
			String catId = cursor.getString(cursor
					.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
			String catTitle = cursor.getString(cursor
					.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));

			Track track = new Track();
			track.setId(id);
			track.setChannelTitle(catTitle);
			track.setChannelId(catId);
			// MediaStore DURATION is in milliseconds. Integer division gives whole seconds, for
			// example 125400 becomes 125, and the remainder is dropped.
			track.setDuration( MyUtils.secondsToString(duration / 1000));
			track.setPath(trackPath);
			track.setType(type);
			// DATE_ADDED is passed to the formatter exactly as read, with no unit conversion.
			track.setPublishedAt(MyUtils.convertDateToString( date));
			track.setTitle(trackName);
			ctx.startActivity(new Intent(ctx, MenuActivitymain.class).putExtra(
					"EXTRA_TRACK", (Parcelable) track).putExtra(
					"EXTRA_IS_FAVORITE", false));
		}

	}

	private FragmentActivity ctx;
	private MyImageUtil mMyImageUtil;

	public VideoAdapter(FragmentActivity context, int row, Cursor c,
			String[] uiBindFrom, int[] uiBindTo) {
		super(context, row, c, uiBindFrom, uiBindTo, 0);
		this.row = row;
		// The layout choice is made once here. A non-zero sLayout replaces the row argument with
		// the grid layout.
		isGrid = BaseActivity.sLayout != 0;
		if (isGrid)
			this.row = R.layout.row_video_grid;
		ctx = context;
		mInflater = LayoutInflater.from(context);
		mMyImageUtil = MyApp.getInstance().getMyImageUtil();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflating with a null parent means the row root's layout params are not applied.
		return mInflater.inflate(row, null);
	}

	@Override
	public void bindView(View row, Context context, Cursor cursor) {
		super.bindView(row, context, cursor);

		ImageView menuToggleButton = (ImageView) row
				.findViewById(R.id.menuButton);
		TextView title = (TextView) row.findViewById(R.id.title);
		TextView publishedAt = (TextView) row
				.findViewById(R.id.titlePublishedAt);
		TextView timeText = (TextView) row.findViewById(R.id.time);
		String trackName = cursor.getString(cursor
				.getColumnIndex(MediaStore.Video.Media.TITLE));
		String trackPath = cursor.getString(cursor
				.getColumnIndex(MediaStore.Video.Media.DATA));
		// The boxed value is unboxed by the division below, which uses the same
		// millisecond-to-second step as onClick.
		Long duration = cursor.getLong(cursor
				.getColumnIndex(MediaStore.Video.Media.DURATION));
		long date = cursor.getLong(cursor
				.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));

		title.setText(trackName);

		// The tag lets the single shared click listener know which row was tapped.
		menuToggleButton.setTag(cursor.getPosition());
		menuToggleButton.setOnClickListener( this);

		timeText.setText("Duratation: " + MyUtils.secondsToString(duration / 1000));
		if (publishedAt != null)
			publishedAt.setText("Date: " + MyUtils.convertDateToString( date));

		ImageView image = (ImageView) row.findViewById(R.id.thumbnail);
		mMyImageUtil.loadImageLocalVideo(trackPath, image);

	}

	
	
}
