/*
 * Shows the videos of one category: the title of the Track in EXTRA_TRACK becomes the screen title
 * and is the argument given to MediaByCategory.
 */
package brivero.max.player;

import android.os.Bundle;

import brivero.max.player.fragment.MediaByCategory;
import brivero.max.player.model.Track;

public class CategoryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		Track track = getIntent().getParcelableExtra("EXTRA_TRACK");
		setTitle(track.getTitle());
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, MediaByCategory.newInstance(track.getTitle())).commit();
		}
	}
}
