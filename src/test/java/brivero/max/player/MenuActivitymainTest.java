/*
 * Tests for the menu that a list row opens and for the activities it starts: folder page, playlist
 * picker, move to another playlist, remove, rename, info, delete and share. The static helpers are
 * shared with MenuActivityTest and SettingsAndSetupTest. videos seeds the files and the media
 * provider, openFolder and menuIntent reach a menu by real clicks, and rows reads one column
 * through the content resolver. clickOk confirms the latest dialog, and share registers a
 * receiving app and captures the chooser. Each test captures the intent a click starts, starts the
 * next activity from that intent, and then checks database rows, polling with TestMedia.waitFor
 * where the app works on its own threads.
 */
package brivero.max.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import brivero.max.player.app.MyApp;
import brivero.max.player.db.MyProvider;
import brivero.max.player.db.MySql;
import brivero.max.player.model.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video menu of the lists, and the activities it opens */
@RunWith(RobolectricTestRunner.class)
public class MenuActivitymainTest {

	/**
	 * Each test gets a new, empty root folder, which is deleted afterwards.
	 */
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * The Trips video, used to check the shared stream path, the listed path and whether the file
	 * still exists after delete.
	 */
	private File mBeach;

	@Before
	public void setUp() throws Exception {
		mBeach = videos(mFolder.getRoot());
	}

	/** Trips/beach.mp4 (2 KB, returned) and Music/concert.mp4, known to the media provider */
	static File videos(File root) throws Exception {
		// The file is 2048 bytes, so the info dialog is expected to show 2048 / 1024 = 2.0 KB,
		// with a duration of 65 s at 640x360.
		File beach = TestMedia.video(new File(root, "Trips"), "beach.mp4", 2048, 65000, 640, 360);
		TestMedia.video(new File(root, "Music"), "concert.mp4", 1024, 30000, 640, 360);
		// Registers the media provider if it is not already registered and indexes both folders,
		// so the folder pages can list the videos.
		TestMedia.scan(root);
		return beach;
	}

	/** A folder's page, as the menus' folder entry opens it */
	static CategoryActivity openFolder(String folder) throws Exception {
		// The folder page gets the folder name through the track's title; no other field is set.
		Track track = new Track();
		track.setTitle(folder);
		CategoryActivity page = Robolectric.buildActivity(CategoryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class).putExtra("EXTRA_TRACK",
						(Parcelable) track)).setup().get();
		final AbsListView list = (AbsListView) page.findViewById(R.id.grid);
		// The grid is filled by a query that does not finish at once, so this waits until a row
		// view exists before callers click into it.
		TestMedia.waitFor(() -> list.getChildCount() > 0);
		return page;
	}

	/** The menu of a folder's first video, as its row's menu button starts it */
	static Intent menuIntent(String folder) throws Exception {
		CategoryActivity page = openFolder(folder);
		((AbsListView) page.findViewById(R.id.grid)).getChildAt(0).findViewById(R.id.menuButton).performClick();
		// Returns the intent without starting it, so callers can start the menu or read its
		// EXTRA_TRACK.
		return shadowOf(page).getNextStartedActivity();
	}

	static <T extends Activity> T start(Class<T> clz, Intent intent) {
		// setup() drives the activity through create, start and resume, so its views exist when
		// this returns.
		return Robolectric.buildActivity(clz, intent).setup().get();
	}

	/**
	 * Returns the given column of every matching row as strings, in the order the provider returns
	 * them, or an empty list when nothing matches.
	 */
	static List<String> rows(Uri uri, String column, String where, String... args) {
		List<String> result = new ArrayList<>();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] { column },
				where, args.length == 0 ? null : args, null);
		while (c.moveToNext()) {
			result.add(c.getString(0));
		}
		c.close();
		return result;
	}

	static void clickOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the button's handler posted before the caller's
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What a menu's share entry hands to the chooser, with an app that takes videos on the device */
	static Intent share(Activity menu, int entry) throws Exception {
		ComponentName app = new ComponentName("com.example.videos", "com.example.videos.Receive");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("video/*");
		shadowOf(menu.getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(menu.getPackageManager()).addIntentFilterForActivity(app, filter);
		menu.findViewById(entry).performClick();
		// The share is wrapped in a chooser; the actual SEND intent sits in its EXTRA_INTENT,
		// which is what this returns.
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue(menu.isFinishing());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void shareHandsTheVideoToAnAppThatTakesVideos() throws Exception {
		Intent sent = share(start(MenuActivitymain.class, menuIntent("Trips")), R.id.menuShareLink);
		assertEquals(mBeach, new File(sent.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath()));
	}

	@Test
	public void folderEntryOpensThatFoldersList() throws Exception {
		MenuActivitymain menu = start(MenuActivitymain.class, menuIntent("Trips"));
		// The folder entry starts the folder page for the track's folder and closes the menu.
		menu.findViewById(R.id.menuCategory).performClick();

		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(menu.isFinishing());
		CategoryActivity page = start(CategoryActivity.class, next);
		final AbsListView list = (AbsListView) page.findViewById(R.id.grid);
		TestMedia.waitFor(() -> list.getCount() > 0);
		assertEquals("Trips", page.getTitle().toString());
		// Only beach.mp4 is in Trips; concert.mp4 sits in Music and must not be listed.
		assertEquals(1, list.getCount());
		Cursor video = (Cursor) list.getItemAtPosition(0);
		// The grid's items are media provider cursors, and the DATA column holds the file's
		// absolute path.
		assertEquals(mBeach.getAbsolutePath(), video.getString(video.getColumnIndex(MediaStore.Video.Media.DATA)));
	}

	@Test
	public void addsToNewPlaylistThenToExistingOne() throws Exception {
		MenuActivitymain menu = start(MenuActivitymain.class, menuIntent("Trips"));
		menu.findViewById(R.id.menuAddToFavorite).performClick();
		assertTrue(menu.isFinishing());
		MoveToPlaylistActivity add = start(MoveToPlaylistActivity.class, shadowOf(menu).getNextStartedActivity());

		// Creating with an empty name is refused with a toast, and the picker stays open.
		add.findViewById(R.id.create).performClick();
		assertEquals(add.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		((EditText) add.findViewById(R.id.playlistName)).setText("Holidays");
		add.findViewById(R.id.create).performClick();
		assertTrue(add.isFinishing());
		assertEquals(Arrays.asList("Holidays"), rows(MyProvider.PLAYLIST_URI, "playlist_name", null));
		// The favourite row takes the video's title, which the scan gives as the file name without
		// its extension.
		assertEquals(Arrays.asList("beach"), rows(MyProvider.FAVORITE_URI, "track_name", "playlist_name = ?", "Holidays"));

		menu = start(MenuActivitymain.class, menuIntent("Music"));
		menu.findViewById(R.id.menuAddToFavorite).performClick();
		add = start(MoveToPlaylistActivity.class, shadowOf(menu).getNextStartedActivity());
		ListView list = (ListView) add.findViewById(R.id.list);
		// Holidays is the only playlist, so position 0 is the one clicked below.
		assertEquals(1, list.getCount());
		list.performItemClick(null, 0, 0);
		assertTrue(add.isFinishing());
		assertEquals(Arrays.asList("beach", "concert"),
				rows(MyProvider.FAVORITE_URI, "track_name", "playlist_name = ?", "Holidays"));
		// Choosing an existing playlist adds the track to it without making a second playlist row.
		assertEquals(1, rows(MyProvider.PLAYLIST_URI, "playlist_name", null).size());
	}

	@Test
	public void movesToAnotherPlaylistAndTellsTheLists() throws Exception {
		Intent intent = menuIntent("Trips");
		MySql.createPlaylist(mApp, "Holidays");
		MySql.createPlaylist(mApp, "Work");
		// The track must already sit in Holidays, because the move entry starts from the playlist
		// that holds it.
		MySql.addToPlaylist(mApp, (Track) intent.getParcelableExtra("EXTRA_TRACK"), "Holidays");
		MenuActivitymain menu = start(MenuActivitymain.class, intent);
		menu.findViewById(R.id.moveFavorite).performClick();

		ShadowActivity.IntentForResult forResult = shadowOf(menu).getNextStartedActivityForResult();
		// The move picker is started for a result with request code 20, which the menu later
		// receives back.
		assertEquals(20, forResult.requestCode);
		MoveToOtherPlaylistActivity move = start(MoveToOtherPlaylistActivity.class, forResult.intent);
		((ListView) move.findViewById(R.id.list)).performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(move).getResultCode());
		assertTrue(move.isFinishing());
		assertEquals(Arrays.asList("Work"), rows(MyProvider.FAVORITE_URI, "playlist_name", null));

		// Clearing earlier broadcasts makes get(0) the broadcast sent in answer to this result.
		shadowOf(mApp).clearBroadcastIntents();
		// Delivers RESULT_OK to the menu as if the picker returned; the menu is expected to
		// broadcast the favourites update and close.
		shadowOf(menu).receiveResult(forResult.intent, Activity.RESULT_OK, null);
		assertEquals("ACTION_UPDATE_MAIN_FAVORITE", shadowOf(mApp).getBroadcastIntents().get(0).getAction());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void removesFromFavorites() throws Exception {
		final Track track = menuIntent("Trips").getParcelableExtra("EXTRA_TRACK");
		MySql.createPlaylist(mApp, "Holidays");
		MySql.addToPlaylist(mApp, track, "Holidays");
		MainActivity main = start(MainActivity.class, new Intent(mApp, MainActivity.class));
		main.findViewById(R.id.pageFavorites).performClick();
		// Idling lets the page switch and its loading finish before the spinner is used.
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) main.findViewById(R.id.spinnerPlaylist)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		((AbsListView) main.findViewById(R.id.grid)).getChildAt(0).findViewById(R.id.menuButton).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// A menu opened from the favourites page carries the playlist the row belongs to.
		assertEquals("Holidays", intent.getStringExtra("EXTRA_PLAYLIST_NAME"));

		MenuActivitymain menu = start(MenuActivitymain.class, intent);
		menu.findViewById(R.id.menuRemoveToFavorite).performClick();
		clickOk();

		assertTrue(menu.isFinishing());
		// The delete runs off the main thread, so this polls for up to 5 s until no favourite rows
		// remain.
		TestMedia.waitFor(() -> rows(MyProvider.FAVORITE_URI, "_id", null).isEmpty());
		assertFalse(MyApp.getInstance().isFavorite(track));
	}

	@Test
	public void renamesAndRefusesAnEmptyName() throws Exception {
		Intent intent = menuIntent("Trips");
		Track track = intent.getParcelableExtra("EXTRA_TRACK");
		MySql.addToPlaylist(mApp, track, "Holidays");
		MenuActivitymain menu = start(MenuActivitymain.class, intent);

		menu.findViewById(R.id.menuEditFavorite).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText title = (EditText) dialog.findViewById(R.id.titleEdit);
		// The rename dialog opens with the current title.
		assertEquals("beach", title.getText().toString());
		// A title of spaces counts as empty after trimming, so it gets the empty-field toast and
		// the menu stays open.
		title.setText("  ");
		clickOk();
		assertEquals(menu.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
		assertFalse(menu.isFinishing());

		menu.findViewById(R.id.menuEditFavorite).performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.titleEdit)).setText("Sunset");
		clickOk();
		assertTrue(menu.isFinishing());
		// A rename must reach both the favourites row and the media provider's title, and both
		// updates happen off the main thread, so this polls until both read Sunset.
		TestMedia.waitFor(() -> rows(MyProvider.FAVORITE_URI, "track_name", null).equals(Arrays.asList("Sunset"))
				&& rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.TITLE, "_id = ?",
						track.getId()).equals(Arrays.asList("Sunset")));
	}

	@Test
	public void infoShowsTheSizeAndDeleteRemovesTheFile() throws Exception {
		Intent intent = menuIntent("Trips");
		MenuActivitymain menu = start(MenuActivitymain.class, intent);
		menu.findViewById(R.id.menuInfo).performClick();
		String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The full message is passed as the assertion message, so a failure shows what the dialog
		// actually said.
		assertTrue(info, info.contains("Size: 2.0 KB"));

		menu.findViewById(R.id.menuDelete).performClick();
		clickOk();
		assertTrue(menu.isFinishing());
		assertFalse(mBeach.exists());
		// Deleting removes both the file and its media provider row, matched by its path.
		assertTrue(rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id", "_data = ?", mBeach.getAbsolutePath())
				.isEmpty());

		// Reopening with the same intent points at a file that is already gone, so delete is
		// expected to fail with a toast and leave the menu open.
		menu = start(MenuActivitymain.class, intent);
		menu.findViewById(R.id.menuDelete).performClick();
		clickOk();
		assertEquals(menu.getString(R.string.cannot_delete_file), ShadowToast.getTextOfLatestToast());
		assertFalse(menu.isFinishing());
	}
}
