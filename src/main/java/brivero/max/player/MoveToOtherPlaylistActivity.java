/*
 * Lists every playlist name and moves the Track from EXTRA_TRACK into the playlist tapped, through
 * MySql.moveToPlaylist. Any tap finishes the activity. RESULT_OK is set only when the move returns
 * true; otherwise the result stays at the Activity default of RESULT_CANCELED.
 */
package brivero.max.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import brivero.max.player.db.MySql;
import brivero.max.player.model.Track;

public class MoveToOtherPlaylistActivity extends Activity {

	private Track	mTrack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_move_to_other_playlist);
		setTitle(R.string.move_to_playlist);
		mTrack = getIntent().getParcelableExtra("EXTRA_TRACK");
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				MoveToPlaylistActivity.getPlaylists(this)));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (MySql.moveToPlaylist(MoveToOtherPlaylistActivity.this, mTrack,
						(String) parent.getItemAtPosition(position))) {
					setResult(RESULT_OK);
				}
				finish();
			}
		});
	}
}
