/*
 * Adds the Track from EXTRA_TRACK to a playlist. Tapping an existing name adds it there, while the
 * create button first makes a playlist from the typed name and then adds the track to it. Either
 * path finishes the activity; a blank name shows a toast and keeps the activity open.
 */
package brivero.max.player;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import brivero.max.player.db.MyProvider;
import brivero.max.player.db.MySql;
import brivero.max.player.model.Track;

public class MoveToPlaylistActivity extends Activity {

	private Track		mTrack;
	private EditText	mNewName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_move_to_playlist);
		setTitle(R.string.add_to_favorite);
		mTrack = getIntent().getParcelableExtra("EXTRA_TRACK");
		mNewName = (EditText) findViewById(R.id.playlistName);
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getPlaylists(this)));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MySql.addToPlaylist(MoveToPlaylistActivity.this, mTrack, (String) parent.getItemAtPosition(position));
				finish();
			}
		});
		findViewById(R.id.create).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed first, so a name of only spaces counts as empty, and the same trimmed
				// name is used for both the create and the add.
				String name = mNewName.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(MoveToPlaylistActivity.this, R.string.empty_field, Toast.LENGTH_SHORT).show();
				} else {
					MySql.createPlaylist(MoveToPlaylistActivity.this, name);
					MySql.addToPlaylist(MoveToPlaylistActivity.this, mTrack, name);
					finish();
				}
			}
		});
	}

	/**
	 * Reads the playlist_name column of every row of the playlist table, in the order the provider
	 * returns them; a null cursor gives an empty list. It is package-private so that
	 * MoveToOtherPlaylistActivity shows the same names.
	 */
	static ArrayList<String> getPlaylists(Context ctx) {
		ArrayList<String> data = new ArrayList<String>();
		Cursor cursor = ctx.getContentResolver().query(MyProvider.PLAYLIST_URI, new String[] { "playlist_name" }, null,
				null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				data.add(cursor.getString(0));
			}
			cursor.close();
		}
		return data;
	}
}
