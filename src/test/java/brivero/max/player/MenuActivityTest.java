/*
 * Robolectric tests for the menu that the player's playlist strip opens, started with
 * EXTRA_IS_FROM_PLAYER set to true. Before each test, two videos are written and scanned, and the
 * Trips video's track is taken from the intent that the list menu receives, so both menus get the
 * same parcelled track. The favourite entry is checked both ways: with no playlist it opens the
 * playlist picker, and with one it removes the track after a confirm dialog. Other tests cover the
 * share hand-off and the storage and camera permission request with request code 1.
 */
package brivero.max.player;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import brivero.max.player.app.MyApp;
import brivero.max.player.db.MyProvider;
import brivero.max.player.db.MySql;
import brivero.max.player.model.Track;

import static brivero.max.player.MenuActivitymainTest.clickOk;
import static brivero.max.player.MenuActivitymainTest.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video menu of the player's playlist strip */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	/**
	 * Each test gets a new, empty root folder, which is deleted afterwards.
	 */
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * Used to build the menu's intent and, through its shadow, to grant runtime permissions.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * Filled in setUp and passed to every menu as EXTRA_TRACK, so its id and path are the values
	 * the assertions compare against.
	 */
	private Track mTrack;

	@Before
	public void setUp() throws Exception {
		// This must run before the folder page is opened, because that page lists what the media
		// provider holds.
		MenuActivitymainTest.videos(mFolder.getRoot());
		// The Trips folder holds one video, so the first row's menu carries beach.mp4.
		mTrack = MenuActivitymainTest.menuIntent("Trips").getParcelableExtra("EXTRA_TRACK");
	}

	/** The menu as the player's strip opens it (VideoPlayerActivity.showMenu) */
	private MenuActivity openMenu() {
		// EXTRA_IS_FAVORITE stays false even after the track is put in a playlist, yet the test
		// then expects the hover icon, so the icon follows the stored favourites rather than this
		// extra.
		return Robolectric.buildActivity(MenuActivity.class, new Intent(mApp, MenuActivity.class)
				.putExtra("EXTRA_TRACK", (Parcelable) mTrack).putExtra("EXTRA_IS_FAVORITE", false)
				.putExtra("EXTRA_IS_FROM_PLAYER", true)).setup().get();
	}

	private int favouriteIcon(MenuActivity menu) {
		// getCreatedFromResId gives the drawable resource the icon was loaded from, which shows
		// whether the menu chose the plain or the hover favourite picture.
		return shadowOf(((ImageView) menu.findViewById(R.id.imgfavourite)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void favouriteEntryAddsOrRemoves() throws Exception {
		MenuActivity menu = openMenu();
		assertEquals(R.drawable.menu_favorite, favouriteIcon(menu));
		// With no playlist holding the track, a click hands the track to the playlist picker and
		// closes the menu.
		menu.findViewById(R.id.linfavourite).performClick();
		Intent add = shadowOf(menu).getNextStartedActivity();
		assertEquals(MoveToPlaylistActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(mTrack.getId(), ((Track) add.getParcelableExtra("EXTRA_TRACK")).getId());
		assertTrue(menu.isFinishing());

		// The playlist is named directly here, without first calling createPlaylist.
		MySql.addToPlaylist(mApp, mTrack, "Holidays");
		menu = openMenu();
		assertEquals(R.drawable.menu_favorite_hover, favouriteIcon(menu));
		menu.findViewById(R.id.linfavourite).performClick();
		// Presses the confirm button and idles the looper, so the button's handler has run before
		// the checks.
		clickOk();
		assertTrue(menu.isFinishing());
		// The removal finishes off the main thread, so this polls for up to 5 s until the
		// favourites table is empty, then checks the app's in-memory favourite state.
		TestMedia.waitFor(() -> rows(MyProvider.FAVORITE_URI, "_id", null).isEmpty());
		assertFalse(MyApp.getInstance().isFavorite(mTrack));
	}

	@Test
	public void shareHandsTheVideoToAnAppThatTakesVideos() throws Exception {
		// Granting both permissions first means the menu opens without a permission request in the
		// way.
		shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		Intent sent = MenuActivitymainTest.share(openMenu(), R.id.linshare);
		// Wrapping the Uri path in File normalises it before comparing it with the track's stored
		// path.
		assertEquals(mTrack.getPath(), new File(sent.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath()).getPath());
	}

	@Test
	public void asksForStorageAndCameraUntilGranted() {
		String[] asked = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };
		MenuActivity menu = openMenu();
		// With neither permission granted, opening the menu is expected to request both at once.
		ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		assertArrayEquals(asked, request.requestedPermissions);

		// One denial among the two results is enough for the denied toast.
		menu.onRequestPermissionsResult(1, asked, new int[] { PackageManager.PERMISSION_GRANTED,
				PackageManager.PERMISSION_DENIED });
		assertEquals("Permission Denied.", ShadowToast.getTextOfLatestToast());
		menu.onRequestPermissionsResult(1, asked, new int[] { PackageManager.PERMISSION_GRANTED,
				PackageManager.PERMISSION_GRANTED });
		assertEquals("Permission Granted.", ShadowToast.getTextOfLatestToast());

		// Once both permissions are granted, a new menu is expected to ask for nothing, so no
		// request is recorded.
		shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		assertNull(shadowOf(openMenu()).getLastRequestedPermission());
	}
}
