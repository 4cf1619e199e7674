/*
 * Robolectric tests of the favorites page over videos set up through MenuActivitymainTest, with a
 * Holidays playlist holding the beach track at the start of each test. Each test opens
 * MainActivity, switches to the favorites page and acts through its buttons and dialogs. It then
 * lets the main looper and the broadcast update catch up before reading the spinner, the list and
 * the playlist and favorite tables.
 */
package brivero.max.player;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import brivero.max.player.db.MyProvider;
import brivero.max.player.db.MySql;
import brivero.max.player.model.Track;

import static brivero.max.player.MenuActivitymainTest.clickOk;
import static brivero.max.player.MenuActivitymainTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The favorites page, its playlists and their order */
@RunWith(RobolectricTestRunner.class)
public class MainFavoriteTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private final Application mApp = RuntimeEnvironment.getApplication();
	private Track mBeach, mConcert;
	private MainActivity mMain;

	@Before
	public void setUp() throws Exception {
		MenuActivitymainTest.videos(mFolder.getRoot());
		// Each track is taken from the EXTRA_TRACK of the menu intent built for Trips and for
		// Music.
		mBeach = MenuActivitymainTest.menuIntent("Trips").getParcelableExtra("EXTRA_TRACK");
		mConcert = MenuActivitymainTest.menuIntent("Music").getParcelableExtra("EXTRA_TRACK");
		MySql.createPlaylist(mApp, "Holidays");
		MySql.addToPlaylist(mApp, mBeach, "Holidays");
	}

	private void openFavorites() {
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		mMain.findViewById(R.id.pageFavorites).performClick();
		settle();
	}

	/** Runs the main looper past the page's one second delay after ACTION_UPDATE_MAIN_FAVORITE */
	private static void settle() {
		// Advances the paused main looper's clock by 1.5 s and runs every message due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}

	/** Waits for the page to follow the update that the app's thread broadcasts */
	private static void listFollows(Callable<Boolean> condition) throws Exception {
		// Each poll settles first, since the broadcast may arrive between polls and its handling
		// is itself delayed.
		TestMedia.waitFor(() -> {
			settle();
			return condition.call();
		});
	}

	private Spinner select(int position) {
		Spinner spinner = (Spinner) mMain.findViewById(R.id.spinnerPlaylist);
		spinner.setSelection(position);
		settle();
		return spinner;
	}

	/**
	 * Returns the name the dialog held before the edit, which is the selected playlist's name.
	 */
	private String renameTo(String name) {
		mMain.findViewById(R.id.favoriteRename).performClick();
		EditText title = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.titleEdit);
		String old = title.getText().toString();
		title.setText(name);
		clickOk();
		return old;
	}

	/** Deletes the selected playlist, its videos too when asked */
	private void delete(boolean withItsVideos) {
		mMain.findViewById(R.id.favoriteDelete).performClick();
		((CheckBox) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.checkboxIsRemoveItems))
				.setChecked(withItsVideos);
		clickOk();
	}

	@Test
	public void renamesAPlaylistButNotToTheSameOrAnEmptyName() throws Exception {
		openFavorites();
		// Position 1 is the first playlist. With one playlist the spinner has two entries, and the
		// first is not a playlist.
		final Spinner spinner = select(1);
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.favoriteRename).getVisibility());

		assertEquals("Holidays", renameTo("Holidays"));
		assertEquals(mMain.getString(R.string.msg_nothing_update), ShadowToast.getTextOfLatestToast());
		// A blank name is refused like an empty one, and neither attempt changes the table.
		renameTo(" ");
		assertEquals(mMain.getString(R.string.msg_cannot_edit_empty_filed), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Holidays"), rows(MyProvider.PLAYLIST_URI, "playlist_name", null));

		renameTo("Summer");
		listFollows(() -> "Summer".equals(spinner.getItemAtPosition(1)));
		assertEquals(Arrays.asList("Summer"), rows(MyProvider.PLAYLIST_URI, "playlist_name", null));
		// The rename reaches the favorites table too, so the beach row follows its playlist.
		assertEquals(Arrays.asList("Summer"), rows(MyProvider.FAVORITE_URI, "playlist_name", null));

		// an update that comes as the page is left is not kept waiting for the page
		Fragment page = mMain.getSupportFragmentManager().findFragmentById(R.id.container);
		mApp.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
		mMain.findViewById(R.id.pageVideos).performClick();
		settle();
		// The handler is read by reflection from the page fragment captured before it was
		// replaced.
		assertFalse(ReflectionHelpers.<Handler>getField(page, "mHandler").hasMessages(0));
	}

	@Test
	public void deletesAPlaylistWithOrWithoutItsVideos() throws Exception {
		// Beach sits in both playlists, concert only in Work.
		MySql.createPlaylist(mApp, "Work");
		MySql.addToPlaylist(mApp, mConcert, "Work");
		MySql.addToPlaylist(mApp, mBeach, "Work");
		openFavorites();

		select(1);
		// Deleting Holidays with its videos removes only its own beach row; Work's concert and
		// beach rows stay, in insertion order.
		delete(true);
		final Spinner spinner = (Spinner) mMain.findViewById(R.id.spinnerPlaylist);
		listFollows(() -> spinner.getCount() == 2);
		assertEquals(Arrays.asList("Work"), rows(MyProvider.PLAYLIST_URI, "playlist_name", null));
		assertEquals(Arrays.asList("concert", "beach"), rows(MyProvider.FAVORITE_URI, "track_name", null));

		select(1);
		assertEquals("Work", spinner.getSelectedItem());
		// Without its videos, Work's rows remain but their playlist_name is cleared to an empty
		// string.
		delete(false);
		listFollows(() -> spinner.getCount() == 1);
		assertEquals(Arrays.asList(), rows(MyProvider.PLAYLIST_URI, "playlist_name", null));
		assertEquals(Arrays.asList("concert", "beach"), rows(MyProvider.FAVORITE_URI, "track_name", null));
		assertEquals(Arrays.asList("", ""), rows(MyProvider.FAVORITE_URI, "playlist_name", null));

		MySql.createPlaylist(mApp, "Old");
		openFavorites();
		final Spinner emptied = select(1);
		// An empty playlist is deleted with the box checked too, leaving the spinner with only its
		// non-playlist entry.
		delete(true);
		listFollows(() -> emptied.getCount() == 1);
		assertEquals(Arrays.asList(), rows(MyProvider.PLAYLIST_URI, "playlist_name", null));
	}

	@Test
	public void aDragChangesTheOrder() throws Exception {
		MySql.addToPlaylist(mApp, mConcert, "Holidays");
		openFavorites();
		assertEquals(Arrays.asList("beach", "concert"), listed());

		// The drag dialog's list moves the first track below the second, and OK stores that order,
		// so beach and concert swap.
		mMain.findViewById(R.id.favoriteDrag).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DragSortListView) dialog.findViewById(R.id.grid)).moveItem(0, 1);
		clickOk();
		settle();
		assertEquals(Arrays.asList("concert", "beach"), listed());
	}

	/**
	 * Reads track_name from each cursor row of the page's grid, in display order.
	 */
	private List<String> listed() {
		ListView grid = (ListView) mMain.findViewById(R.id.grid);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getCount(); i++) {
			Cursor c = (Cursor) grid.getItemAtPosition(i);
			names.add(c.getString(c.getColumnIndex("track_name")));
		}
		return names;
	}
}
