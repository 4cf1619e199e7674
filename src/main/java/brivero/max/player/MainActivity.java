/*
 * Launcher screen. Four page buttons drive showPage, which builds the page fragment, stores its
 * number as the global last-open page and swaps the fragment into the container; the settings
 * button opens SettingsActivity. The search field suggests MediaStore video titles as the user
 * types. A query committed by the keyboard action or by a picked suggestion goes through search
 * and the same showFragment path to a SearchMedia list. A fresh start reopens the stored page, and
 * every onCreate starts the setup service.
 */
package brivero.max.player;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import brivero.max.player.adapter.SearchCursorAdapter;
import brivero.max.player.app.SettingsActivity;
import brivero.max.player.fragment.MainCategories;
import brivero.max.player.fragment.MainFavorite;
import brivero.max.player.fragment.MainLastView;
import brivero.max.player.fragment.MainVideos;
import brivero.max.player.fragment.SearchMedia;
import brivero.max.player.model.Constant;
import brivero.max.player.service.SetupService;
import brivero.max.player.utils.MyUtils;

/**
 * Launcher: the pages, the search field and the settings
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Page numbers stored under PREF_LAST_OPEN_PAGE; showPage maps any other number to the Videos
	 * page.
	 */
	public static final int PAGE_VIDEOS = 0, PAGE_FOLDERS = 1, PAGE_FAVORITES = 2, PAGE_LAST_VIEW = 3;

	private AutoCompleteTextView mSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.pageVideos).setOnClickListener(this);
		findViewById(R.id.pageFolders).setOnClickListener(this);
		findViewById(R.id.pageFavorites).setOnClickListener(this);
		findViewById(R.id.pageLastView).setOnClickListener(this);
		findViewById(R.id.settings).setOnClickListener(this);
		initSearch();
		// After a recreation the fragment manager restores the container's fragment itself, so a
		// page is only added on a fresh start.
		if (savedInstanceState == null) {
			showPage(MyUtils.getGlobalPrefInt(this, Constant.PREF_LAST_OPEN_PAGE, PAGE_VIDEOS));
		}
		// Runs on every onCreate, recreations included.
		startService(new Intent(this, SetupService.class));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pageVideos:
			showPage(PAGE_VIDEOS);
			break;
		case R.id.pageFolders:
			showPage(PAGE_FOLDERS);
			break;
		case R.id.pageFavorites:
			showPage(PAGE_FAVORITES);
			break;
		case R.id.pageLastView:
			showPage(PAGE_LAST_VIEW);
			break;
		case R.id.settings:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		}
	}

	private void showPage(int page) {
		Fragment fragment;
		switch (page) {
		case PAGE_FOLDERS:
			fragment = new MainCategories();
			break;
		case PAGE_FAVORITES:
			fragment = new MainFavorite();
			break;
		case PAGE_LAST_VIEW:
			fragment = new MainLastView();
			break;
		default:
			fragment = new MainVideos();
			break;
		}
		// The number is stored as given. An unknown one such as 7 shows Videos but is stored as 7,
		// so the next launch falls back to Videos again.
		MyUtils.putGlobalPrefInt(this, Constant.PREF_LAST_OPEN_PAGE, page);
		showFragment(fragment);
	}

	private void showFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// the page's own list goes with the page
		Fragment subPage = fragmentManager.findFragmentById(R.id.mainLayout);
		if (subPage != null) {
			transaction.remove(subPage);
		}
		// The sub-page removal and the page replacement go in one transaction and are committed
		// together.
		transaction.replace(R.id.container, fragment).commit();
	}

	private void initSearch() {
		mSearch = (AutoCompleteTextView) findViewById(R.id.search);
		final String[] uiBindFrom = { MediaStore.Video.Media.TITLE };
		final int[] uiBindTo = { R.id.title };
		SearchCursorAdapter adapter = new SearchCursorAdapter(this, null, uiBindFrom, uiBindTo);
		adapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				// No cursor for an empty constraint, so a cleared field offers no suggestions.
				if (TextUtils.isEmpty(constraint)) {
					return null;
				}
				// Matches titles that contain the text anywhere: typing c gives %c%, which matches
				// beach and cat but not alps.
				return getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
						MediaStore.Video.Media.TITLE + " like ?", new String[] { "%" + constraint + "%" }, null);
			}
		});
		adapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
			@Override
			public CharSequence convertToString(Cursor cursor) {
				// This string replaces the field's text when a suggestion is picked, so the item
				// click listener then searches for the full title.
				return cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
			}
		});
		mSearch.setAdapter(adapter);
		mSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				search(mSearch.getText().toString());
			}
		});
		mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				search(v.getText().toString());
				return true;
			}
		});
	}

	private void search(String query) {
		// Blank or whitespace-only input does nothing; otherwise the trimmed text is searched.
		if (!TextUtils.isEmpty(query.trim())) {
			MyUtils.hideKeyboard(this, mSearch);
			showFragment(SearchMedia.newInstance(query.trim()));
		}
	}
}
