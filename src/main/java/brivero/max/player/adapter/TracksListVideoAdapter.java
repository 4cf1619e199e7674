/*
 * Adapter for the player's playlist strip. Each row shows a track's title and a thumbnail loaded
 * from its local path. The row at the position last passed to setPosition gets a dark gray
 * background, and the others stay transparent.
 */
package brivero.max.player.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import brivero.max.player.R;
import brivero.max.player.app.MyApp;
import brivero.max.player.model.Track;

/**
 * The player's playlist strip: thumbnail and title of each video, the playing one marked
 */
public class TracksListVideoAdapter extends ArrayAdapter<Track> {

	private int mPosition;
	private LayoutInflater mInflater;

	public TracksListVideoAdapter(Activity context, ArrayList<Track> tracks) {
		super(context, R.layout.row_video_strip, tracks);
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the index to highlight; rows already on screen keep their background until getView
	 * builds them again.
	 */
	public void setPosition(int position) {
		mPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = mInflater.inflate(R.layout.row_video_strip, parent, false);
		Track track = getItem(position);
		((TextView) row.findViewById(R.id.title)).setText(track.getTitle());
		MyApp.getInstance().getMyImageUtil().loadImageLocalVideo(track.getPath(),
				(ImageView) row.findViewById(R.id.thumbnail));
		// mPosition starts at 0, so the first row is highlighted until setPosition is called.
		row.setBackgroundColor(position == mPosition ? Color.DKGRAY : Color.TRANSPARENT);
		return row;
	}
}
