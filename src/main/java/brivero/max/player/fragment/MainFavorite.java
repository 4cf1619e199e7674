/*
 * Manages favorite videos grouped into playlists: a spinner lists an 'all videos' entry followed
 * by each playlist name, and the selected entry decides which favorites fill the grid and in what
 * order. Rename, delete and reorder actions work on the selected playlist, run their database
 * writes, then either broadcast an update or replace the page. A broadcast receiver registered for
 * the fragment's lifetime catches that update and rebuilds the spinner once the fragment is
 * visible, and the spinner index saved in preferences decides which entry is reselected.
 */
package brivero.max.player.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedList;

import brivero.max.player.BaseActivity;
import brivero.max.player.R;
import brivero.max.player.adapter.DragListAdapter;
import brivero.max.player.adapter.FavoriteAdapter;
import brivero.max.player.adapter.SpinnerAdapter;
import brivero.max.player.db.MyProvider;
import brivero.max.player.db.MySql;
import com.mobeta.android.dslv.DragSortListView;
import brivero.max.player.utils.MyUtils;

public class MainFavorite extends BaseFragment {

	private final static String	SPINNER_POSITION_FAVORITE	= "SPINNER_POSITION_FAVORITE";

	protected static int		LOADER_ID					= "FavoriteAll".hashCode();

	private	AbsListView			grid;
	private ImageButton mDragButton;

	private	Spinner				mTypeSpinner;
	private ArrayAdapter<String> mAdapterType;

	private ImageView mFavoriteDrag;
	private ImageView mFavoriteRename;
	private ImageView mFavoriteDelete;

	private	FavoriteAdapter 	adapter;

	/**
	 * Name of the selected playlist, or the marker '---max---' while 'all videos' is selected;
	 * rename, delete and reorder all act on this value.
	 */
	private String mCurrentPlaylistName;

	private IntentFilter mBroadcastFilterUpdate = new IntentFilter("ACTION_UPDATE_MAIN_FAVORITE");
	/**
	 * Waits one second after an update broadcast, then rebuilds the spinner if the fragment is
	 * visible, otherwise checks again every second until it is.
	 */
	private BroadcastReceiver mOnResponseRequestUpdate = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent i) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isVisible()) {
						initSpinnerPlaylist();
					} else {
						mHandler.postDelayed(this, 1000);
					}
				}
			}, 1000);
		};
	};

	/**
	 * Created when the fragment is constructed, so posted runnables run on the thread that
	 * constructed the fragment.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onDestroy() {
		// Unregistering and clearing the handler stop the retry loop from touching views after the
		// fragment is gone; registration in onCreate and removal here must stay paired.
		getActivity().unregisterReceiver(mOnResponseRequestUpdate);
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().registerReceiver(mOnResponseRequestUpdate, mBroadcastFilterUpdate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(getLayoutFavorite(), container, false);
		grid = (AbsListView) rootView.findViewById(R.id.grid);
		initList(rootView);
		return rootView;
	}

	/**
	 * Maps BaseActivity.sLayout 0 to 3 onto the list and the 2, 3 and 4 column grid layouts; any
	 * other value keeps the list layout.
	 */
	private int getLayoutFavorite() {
		int result = R.layout.fragment_favorite_list;
		switch (BaseActivity.sLayout) {
		case 0:
			result = R.layout.fragment_favorite_list;
			break;
		case 1:
			result = R.layout.fragment_favorite_grid_2;
			break;
		case 2:
			result = R.layout.fragment_favorite_grid_3;
			break;
		case 3:
			result = R.layout.fragment_favorite_grid_4;
			break;
		}
		return result;
	}

	/**
	 * All three action icons share one click listener that dispatches on the view id.
	 */
	protected void initList(View rootView) {
		mTypeSpinner = (Spinner) rootView.findViewById(R.id.spinnerPlaylist);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.favoriteDrag: {
					showDragDialog();
					break;
				}
				case R.id.favoriteDelete: {
					removePlaylist();
					break;
				}
				case R.id.favoriteRename: {
					editPlaylist();
					break;
				}
				}
			}
		};
		mFavoriteDrag = (ImageView) rootView.findViewById(R.id.favoriteDrag);
		mFavoriteRename = (ImageView) rootView.findViewById(R.id.favoriteRename);
		mFavoriteDelete = (ImageView) rootView.findViewById(R.id.favoriteDelete);

		mFavoriteDrag.setOnClickListener(click);
		mFavoriteRename.setOnClickListener(click);
		mFavoriteDelete.setOnClickListener(click);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				playVideosDB(getActivity(), cursor, position, true);
			}
		});
		initSpinnerPlaylist();
	}

	/**
	 * Rebuilds the spinner from a synchronous playlist query on the calling thread, replacing its
	 * adapter and listener each time, and reselects the saved index, which in turn reloads the
	 * grid.
	 */
	private void initSpinnerPlaylist() {
		final ArrayList<String> data = new ArrayList<String>();
		final String[] uiBindFromPlaylist = { "playlist_name" };
		data.add(getString(R.string.all_videos));
		Cursor cursor = getActivity().getContentResolver().query(MyProvider.PLAYLIST_URI, uiBindFromPlaylist, null, null, null);
		// A null or empty cursor leaves only the 'all videos' entry.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String name = cursor.getString(cursor.getColumnIndex("playlist_name"));
				data.add(name);
			} while (cursor.moveToNext());
		}
		if (cursor != null) cursor.close();
		mAdapterType = new SpinnerAdapter(getActivity(), data.toArray(new String[] {}), SpinnerAdapter.PageType.FAVORITE);
		mAdapterType.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		mTypeSpinner.setAdapter(mAdapterType);
		mTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				final String[] uiBindFrom = { "track_name", "publishedAt" };
				final int[] uiBindTo = { R.id.title, R.id.titlePublishedAt };

				String sort = null;
				String where = null;
				String[] selArg = null;

				String playlistName = "";

				String item = (String) parent.getItemAtPosition(position);

				// A playlist entry filters favorites by that name and orders them by
				// position_playlist; entry 0 has no filter, orders all favorites by position_video
				// and hides rename and delete, since there is no single playlist to act on.
				if (position != 0) {
					sort = "position_playlist";
					where = "playlist_name = ?";
					selArg = new String[] { item };

					playlistName = item;

					mCurrentPlaylistName = item;

					mFavoriteRename.setVisibility(View.VISIBLE);
					mFavoriteDelete.setVisibility(View.VISIBLE);

				} else if (position == 0) {
					sort = "position_video";

					mCurrentPlaylistName = "---max---";

					mFavoriteRename.setVisibility(View.GONE);
					mFavoriteDelete.setVisibility(View.GONE);
				}

				// The query runs on the UI thread on every selection change and its cursor goes to
				// a fresh adapter; the previous adapter is first detached from its cursor through
				// changeCursor(null).
				Cursor cursor = getActivity().getContentResolver().query(MyProvider.FAVORITE_URI, null, where, selArg, sort);
				if (adapter != null) adapter.changeCursor(null);
				adapter = new FavoriteAdapter(getActivity(), R.layout.row_video, cursor, uiBindFrom, uiBindTo, playlistName);
				grid.setAdapter(adapter);
				adapter.notifyDataSetChanged();

				MyUtils.putPrefInt(getActivity(), SPINNER_POSITION_FAVORITE, position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// An index saved before playlists were removed may exceed the count, for example 4 with
		// only two playlists (three entries), so it falls back to entry 0.
		int selectionPos = MyUtils.getPrefInt(getActivity(), SPINNER_POSITION_FAVORITE, 0);
		if (selectionPos < mAdapterType.getCount()) {
			mTypeSpinner.setSelection(selectionPos);
		} else {
			mTypeSpinner.setSelection(0);
		}
	};

	private void editPlaylist() {
		final Activity ctx = getActivity();
		View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_edit_video, null);
		final EditText inputTitle = (EditText) view.findViewById(R.id.titleEdit);
		// The current name is prefilled with the text cursor placed at its end.
		inputTitle.setText(mCurrentPlaylistName);
		inputTitle.setSelection(mCurrentPlaylistName.length());
		final AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		alert.setTitle(R.string.dialog_edit_playlist);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				final String title = inputTitle.getText().toString().trim();
				// An unchanged name, or one that is empty after trimming, is rejected with a
				// message and nothing is written; for example '  Rock ' becomes 'Rock' before both
				// checks.
				if (title.equals(mCurrentPlaylistName)) {
					Toast.makeText(ctx, R.string.msg_nothing_update, Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(title)) {
					Toast.makeText(ctx, R.string.msg_cannot_edit_empty_filed, Toast.LENGTH_LONG).show();
				} else {
					// The rename runs off the UI thread and then broadcasts the update action,
					// which the receiver above turns into a spinner rebuild.
					new Thread(new Runnable() {
						@Override
						public void run() {
							MySql.renamePlaylist(ctx, mCurrentPlaylistName, title);
							ctx.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
						}
					}).start();
				}
			}
		});
		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		final AlertDialog ad = alert.create();
		ad.setView(view);
		ad.show();
		// The dialog's buttons exist only after show(), so their text colour is set afterwards.
		ad.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#ffffff"));
		ad.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#ffffff"));
	}

	private void removePlaylist() {
		// A null or empty name returns without showing the dialog.
		if (TextUtils.isEmpty(mCurrentPlaylistName)) {
			return;
		}
		final Activity ctx = getActivity();
		View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_remove_playlist, null);
		final CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkboxIsRemoveItems);
		AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
		String mDeleteBody = getString(R.string.dialog_delete_playlist_body);
		adb.setTitle(mDeleteBody + " " + mCurrentPlaylistName + " ?");
		adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				Log.e("checkbox.isChecked()", checkbox.isChecked() + "");
				// A checked box calls removePlaylist, an unchecked one
				// removePlaylistWithoutElements; in both cases a successful removal resets the
				// saved spinner index to 0 before broadcasting, so the rebuilt spinner selects
				// 'all videos' instead of an index that may now point elsewhere.
				if (checkbox.isChecked()) {
					new Thread(new Runnable() {
						@Override
						public void run() {

							boolean result = MySql.removePlaylist(ctx.getApplicationContext(), mCurrentPlaylistName);
							if (result) {
								MyUtils.putPrefInt(ctx, SPINNER_POSITION_FAVORITE, 0);
								ctx.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
							}
						}
					}).start();
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							boolean result = MySql.removePlaylistWithoutElements(ctx.getApplicationContext(), mCurrentPlaylistName);
							if (result) {
								MyUtils.putPrefInt(ctx, SPINNER_POSITION_FAVORITE, 0);
								ctx.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
							}
						}
					}).start();
				}
			}
		});
		adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final AlertDialog ad = adb.create();
		ad.setView(view);
		ad.show();
		ad.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#ffffff"));
		ad.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#ffffff"));
	}

	private void showDragDialog() {
		final Activity ctx = getActivity();
		// Without an adapter or its cursor there is nothing to reorder.
		if (adapter == null) return;
		final Cursor c = adapter.getCursor();
		if (c == null) return;
		View view = LayoutInflater.from(ctx).inflate(R.layout.fragment_list_drag, null);
		final DragListAdapter adapterDrag;
		final String[] cols = new String[] { "track_name" };
		final int[] ids = new int[] { R.id.title };
		// The drag list shares the grid adapter's cursor, so it shows the same rows in the same
		// order as the grid.
		adapterDrag = new DragListAdapter(ctx, R.layout.row_video_drag, c, cols, ids, 0);
		DragSortListView dslv = (DragSortListView) view.findViewById(R.id.grid);
		dslv.setAdapter(adapterDrag);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// The order from the drag adapter is written on the UI thread for the current
				// playlist name ('---max---' when 'all videos' is selected), and the page is
				// replaced by a new MainFavorite so grid and spinner are rebuilt from the stored
				// positions.
				LinkedList<String> dragModel = adapterDrag.getDragModel();
				MySql.setNewPosition(ctx, dragModel, mCurrentPlaylistName);
				changePage(new MainFavorite());
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final AlertDialog ad = builder.create();
		ad.setView(view);
		ad.show();
		ad.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#ffffff"));
		ad.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#ffffff"));
	}
}
