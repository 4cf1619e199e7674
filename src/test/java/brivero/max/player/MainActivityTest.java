/*
 * Robolectric tests of the launcher over three videos written to a temporary folder, two under
 * Trips and one under Home, and scanned in before the activity starts. They check that the stored
 * last page is reopened and updated, and that the Videos page sorts, keeps its order and reuses
 * its loader. They also check that the Folders page filters by folder, that search and its
 * suggestions open a SearchMedia list, that a played video appears under Last View, and that the
 * portrait, keep-screen-on and external-viewer settings take effect.
 */
package brivero.max.player;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import brivero.max.player.fragment.MainCategories;
import brivero.max.player.fragment.MainLastView;
import brivero.max.player.fragment.SearchMedia;
import brivero.max.player.model.Constant;
import brivero.max.player.player_video.VideoPlayerActivity;
import brivero.max.player.service.SetupService;
import brivero.max.player.utils.MyUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private MainActivity mActivity;

	private MainActivity start(int page) throws Exception {
		File dir = mFolder.getRoot();
		// The expected orders in the tests below follow from the values given to each video here.
		TestMedia.video(new File(dir, "Trips"), "beach.mp4", 3000, 50000, 640, 360);
		TestMedia.video(new File(dir, "Trips"), "alps.mkv", 1000, 90000, 640, 360);
		TestMedia.video(new File(dir, "Home"), "cat.mp4", 2000, 10000, 360, 640);
		TestMedia.scan(dir);
		// Stored through a plain activity before MainActivity is built, so its onCreate reads this
		// page; the preference is global rather than per activity.
		MyUtils.putGlobalPrefInt(Robolectric.setupActivity(Activity.class), Constant.PREF_LAST_OPEN_PAGE, page);
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		return mActivity;
	}

	private Fragment page() {
		return mActivity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/**
	 * Lists fill in asynchronously, so the grid is polled until it holds exactly count rows, and
	 * then each row's TITLE is read from its cursor.
	 */
	private List<String> titles(final int count) throws Exception {
		TestMedia.waitFor(() -> {
			AbsListView grid = (AbsListView) mActivity.findViewById(R.id.grid);
			return grid != null && grid.getCount() == count;
		});
		AbsListView grid = (AbsListView) mActivity.findViewById(R.id.grid);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++) {
			Cursor c = (Cursor) grid.getItemAtPosition(i);
			titles.add(c.getString(c.getColumnIndex(MediaStore.Video.Media.TITLE)));
		}
		return titles;
	}

	/** The loaders that the pages keep in the activity's loader manager */
	private int loaders() {
		// Reads the loader manager's private mLoaders table by reflection to count the loaders
		// present.
		return ReflectionHelpers.<SparseArray<?>>getField(mActivity.getLoaderManager(), "mLoaders").size();
	}

	@Test
	public void launcherOpensTheLastPageAndStartsSetup() throws Exception {
		start(MainActivity.PAGE_LAST_VIEW);
		TestMedia.waitFor(() -> page() instanceof MainLastView);
		Intent service = shadowOf(mActivity).getNextStartedService();
		assertEquals(SetupService.class.getName(), service.getComponent().getClassName());

		mActivity.findViewById(R.id.pageFolders).performClick();
		TestMedia.waitFor(() -> page() instanceof MainCategories);
		assertEquals(MainActivity.PAGE_FOLDERS, MyUtils.getGlobalPrefInt(mActivity, Constant.PREF_LAST_OPEN_PAGE, -1));
	}

	@Test
	public void videosPageListsInTheChosenOrderAndKeepsIt() throws Exception {
		start(MainActivity.PAGE_VIDEOS);
		assertEquals(Arrays.asList("alps", "beach", "cat"), titles(3));

		Spinner spinner = (Spinner) mActivity.findViewById(R.id.spinner);
		spinner.setSelection(7); // largest first
		TestMedia.waitFor(() -> titles(3).get(0).equals("beach"));
		assertEquals(Arrays.asList("beach", "cat", "alps"), titles(3));
		// After the order changes there is still a single loader, so a new sort does not add one
		// beside the old.
		assertEquals(1, loaders());
		assertEquals(7, BaseActivity.sSortOrder);
		assertEquals(7, MyUtils.getGlobalPrefInt(mActivity, Constant.PREF_SEARCH_ORDERS, 0));

		// a new start shows the kept order
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The new activity's spinner comes back at 7 from BaseActivity.sSortOrder, which
		// MainVideos reads when it builds the spinner.
		TestMedia.waitFor(() -> ((Spinner) mActivity.findViewById(R.id.spinner)).getSelectedItemPosition() == 7);
		spinner = (Spinner) mActivity.findViewById(R.id.spinner);
		spinner.setSelection(4); // shortest first
		TestMedia.waitFor(() -> titles(3).get(0).equals("cat"));
		assertEquals(Arrays.asList("cat", "beach", "alps"), titles(3));
	}

	@Test
	public void foldersPageListsAllAndEachFolder() throws Exception {
		start(MainActivity.PAGE_FOLDERS);
		TestMedia.waitFor(() -> ((Spinner) mActivity.findViewById(R.id.spinner)).getCount() == 3);
		Spinner spinner = (Spinner) mActivity.findViewById(R.id.spinner);
		assertEquals("All", spinner.getItemAtPosition(0));
		assertEquals(3, titles(3).size());

		// Folder names come from a set with no fixed order, so the test finds which of positions 1
		// and 2 holds Trips.
		int trips = spinner.getItemAtPosition(1).equals("Trips") ? 1 : 2;
		spinner.setSelection(trips);
		List<String> listed = titles(2);
		assertTrue(listed.containsAll(Arrays.asList("alps", "beach")));
		// The chosen position is also saved in the activity's own preferences under
		// SPINNER_POSITION_CATEGORIES.
		assertEquals(trips, mActivity.getPreferences(Activity.MODE_PRIVATE).getInt("SPINNER_POSITION_CATEGORIES", -1));
	}

	@Test
	public void searchListsTheVideosWhoseTitleContainsTheText() throws Exception {
		start(MainActivity.PAGE_VIDEOS);
		titles(3);
		Fragment videos = page();
		AutoCompleteTextView search = (AutoCompleteTextView) mActivity.findViewById(R.id.search);

		// A query of spaces trims to nothing, so the page stays the same Videos fragment.
		search.setText("   ");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestMedia.waitFor(() -> true);
		assertSame(videos, page());

		search.setText("c");
		// The suggestions for c are beach and cat, the two titles that contain it.
		TestMedia.waitFor(() -> search.getAdapter().getCount() == 2);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestMedia.waitFor(() -> page() instanceof SearchMedia);
		assertTrue(titles(2).containsAll(Arrays.asList("beach", "cat")));

		search.setText("alp");
		TestMedia.waitFor(() -> search.getAdapter().getCount() == 1);
		search.showDropDown();
		// Committing the suggestion puts its full title in the field through the cursor-to-string
		// converter, and the item click listener then searches for alps.
		search.onCommitCompletion(new CompletionInfo(0, 0, null));
		assertEquals("alps", search.getText().toString());
		TestMedia.waitFor(() -> titles(1).get(0).equals("alps"));
	}

	@Test
	public void recentlyWatchedListsWhatWasPlayedFromAList() throws Exception {
		start(MainActivity.PAGE_VIDEOS);
		AbsListView grid = (AbsListView) mActivity.findViewById(R.id.grid);
		titles(3);
		// Position 1 is beach in the alphabetical list, and clicking it starts
		// VideoPlayerActivity.
		grid.performItemClick(null, 1, grid.getItemIdAtPosition(1));
		Intent played = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), played.getComponent().getClassName());

		mActivity.findViewById(R.id.pageLastView).performClick();
		TestMedia.waitFor(() -> page() instanceof MainLastView);
		TestMedia.waitFor(() -> titles(1).get(0).equals("beach"));
		// Opening the page a second time still lists beach, and the loader count checked next is
		// two.
		mActivity.findViewById(R.id.pageLastView).performClick();
		TestMedia.waitFor(() -> titles(1).get(0).equals("beach"));
		assertEquals(2, loaders());
	}

	@Test
	public void settingsApplyToTheScreenAndToTheViewerOfAClick() throws Exception {
		// Set before the activity starts, because BaseActivity reads them in onCreate.
		BaseActivity.isPortraitMode = true;
		BaseActivity.isSleepMode = true;
		BaseActivity.isBuiltInVideoViewer = false;
		start(MainActivity.PAGE_VIDEOS);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
		assertTrue((mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		AbsListView grid = (AbsListView) mActivity.findViewById(R.id.grid);
		titles(3);
		grid.performItemClick(null, 0, grid.getItemIdAtPosition(0));
		// the system's viewer is asked for: this host has none
		assertNull(shadowOf(mActivity).getNextStartedActivity());
		assertEquals(mActivity.getString(R.string.msg_no_app_to_launch_file), ShadowToast.getTextOfLatestToast());
	}
}
