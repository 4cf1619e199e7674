/*
 * Two tests: one for the layout preference and one for the background setup service. The first
 * clicks the first preference, picks item 2 in its dialog, and checks the static
 * BaseActivity.sLayout, the stored "layout" preference, the restart into MainActivity and the
 * folder page's column count. The second seeds two videos, a decoded frame for only one of them, a
 * favourite stored for track 7, an in-memory favourite for track 8 and 101 history rows. It then
 * runs SetupService and checks the cached and failed thumbnails, the favourites reloaded from the
 * database and the emptied history.
 */
package brivero.max.player;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

import brivero.max.player.app.MyApp;
import brivero.max.player.app.SettingsActivity;
import brivero.max.player.db.MyProvider;
import brivero.max.player.db.MySql;
import brivero.max.player.model.Track;
import brivero.max.player.service.SetupService;
import brivero.max.player.utils.MyImageUtil;

import static brivero.max.player.MenuActivitymainTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The layout setting, and the background setup */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndSetupTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private final Application mApp = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// sLayout is static, so it is reset here so the layout chosen in a test does not stay set
		// for the next one.
		BaseActivity.sLayout = 0;
	}

	@Test
	public void theLayoutSettingGivesAGridAndRestartsTheApp() throws Exception {
		// The Trips folder is opened at the end to read the grid's column count, so its video has
		// to exist.
		MenuActivitymainTest.videos(mFolder.getRoot());
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		// The preference fragment is attached by a fragment transaction, and idling runs it so
		// findFragmentById finds the fragment.
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceFragment fragment = (PreferenceFragment) settings.get().getFragmentManager()
				.findFragmentById(android.R.id.content);
		ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
		// Position 0 is expected to be the layout preference; clicking it opens its choice dialog.
		list.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Item 2 is stored as the string "2", as checked below.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, BaseActivity.sLayout);
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(mApp).getString("layout", null));
		// The restart is only read after settings is destroyed, where the test expects
		// MainActivity to have been started.
		settings.pause().stop().destroy();
		Intent restart = shadowOf(settings.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

		GridView grid = (GridView) MenuActivitymainTest.openFolder("Trips").findViewById(R.id.grid);
		// With layout 2, the folder page is expected to show three columns.
		assertEquals(3, grid.getNumColumns());
	}

	@Test
	public void setupCachesThumbnailsReloadsTheFavoritesAndClearsALongHistory() throws Exception {
		// Both videos are 60 s long; the frame below is set at 30000 * 1000 = 30,000,000
		// microseconds, the unit frame times use, which is 30 s.
		File beach = TestMedia.video(mFolder.getRoot(), "beach.mp4", 2048, 60000, 320, 240);
		File concert = TestMedia.video(mFolder.getRoot(), "concert.mp4", 1024, 60000, 320, 240);
		TestMedia.scan(mFolder.getRoot());
		// the decoder gives a frame of the beach only, from the middle of the video
		ShadowMediaMetadataRetriever.addFrame(beach.getAbsolutePath(), 30000 * 1000,
				Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
		Track track = new Track();
		track.setId("7");
		track.setType("max");
		// Stores a favourite for track 7 in the database only.
		MySql.addToPlaylist(mApp, track, "Holidays");
		MyApp.getInstance().clearFavoriteMap();
		// Clearing the in-memory map and then adding track 8, which has no database row, means a
		// reload from the database should bring in 7 and drop 8.
		MyApp.getInstance().addToFavoriteMap("8", "max");
		// Adds 101 history rows; the test expects setup to delete all of them.
		for (int i = 0; i < 101; i++) {
			MySql.addToLastView(mApp, track);
		}

		// Starts the service with flags 0 and start id 1, as a single start request.
		Robolectric.buildService(SetupService.class, new Intent(mApp, SetupService.class)).create().startCommand(0, 1);
		// The service works on threads of its own, so this waits first for the empty history and
		// then for isRunning to go false before the checks.
		TestMedia.waitFor(() -> rows(MyProvider.LAST_VIEW_URI, "_id", null).isEmpty());
		TestMedia.waitFor(() -> !SetupService.isRunning());
		MyImageUtil images = MyApp.getInstance().getMyImageUtil();
		// Beach has a decoded frame, so a cover file is expected on disk.
		assertTrue(images.getFileCovers(MyImageUtil.getVideoFilename(beach.getAbsolutePath())).exists());
		// Concert has no frame, so its file name is expected in the failed-image map instead.
		assertTrue(images.getFailedImage().containsKey(MyImageUtil.getVideoFilename(concert.getAbsolutePath())));
		assertTrue(MyApp.getInstance().isFavoriteChannel("7"));
		assertFalse(MyApp.getInstance().isFavoriteChannel("8"));
	}
}
