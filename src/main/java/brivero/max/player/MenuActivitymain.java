/*
 * A bottom-anchored menu of actions for one track passed in the launching intent. init reads the
 * track and flags, then shows or hides the favorite items depending on whether the track is a
 * favorite. Each tap goes through onClick to a dialog helper or another screen. Removing and
 * renaming a favorite run MySql on background threads and close the menu without waiting, while
 * deletion runs on the calling thread and closes only on success. Moving to another playlist waits
 * for onActivityResult, then broadcasts an update and closes. showInfo builds an HTML summary of
 * the file's metadata and attributes into a dialog.
 */
package brivero.max.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import brivero.max.player.app.MyApp;
import brivero.max.player.db.MySql;
import brivero.max.player.model.Constant;
import brivero.max.player.model.Track;
import brivero.max.player.utils.MyImageUtil;
import brivero.max.player.utils.MyUtils;

public class MenuActivitymain extends Activity implements View.OnClickListener {

	private MyImageUtil			mMyImageUtil;

	/**
	 * The track every action works on; it must be non-null once init has run, since init reads its
	 * channel title unconditionally.
	 */
	private Track				mTrack;
	/**
	 * Filled from getBooleanExtra with a false default, so none of these is null after init even
	 * when the extras are absent.
	 */
	private Boolean				mIsFavorite, mIsFromPlayer, mIsFromLastView;
	private TextView			menuAddToFavorite, menuRemoveToFavorite, menuEditFavorite, menuOpenVideo, menuShareLink,
			menuCategory, menuDelete, menuInfo, moveFavorite;
	/**
	 * mPlaylistName may be null when the extra is missing; it is passed as is to MySql when
	 * removing or renaming. deleteBody caches the removal prompt prefix for removeFavorite, and
	 * deleteMedia declares a local of the same name that shadows it.
	 */
	private String				mPlaylistName, deleteBody;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Anchors the window at the bottom of the screen so the menu appears like a sheet over the
		// caller.
		getWindow().setGravity(Gravity.BOTTOM);
		setContentView(R.layout.activity_menu_main);
		init();
	}

	/**
	 * Must run after setContentView, because every findViewById below depends on the inflated
	 * layout.
	 */
	private void init() {
		mMyImageUtil = MyApp.getInstance().getMyImageUtil();
		Intent i = getIntent();
		deleteBody = getString(R.string.dialog_delete_from_favorite_body);
		mTrack = i.getParcelableExtra("EXTRA_TRACK");
		mIsFavorite = i.getBooleanExtra("EXTRA_IS_FAVORITE", false);
		mIsFromPlayer = i.getBooleanExtra("EXTRA_IS_FROM_PLAYER", false);
		mIsFromLastView = i.getBooleanExtra("EXTRA_FROM_LAST_VIEW", false);
		mPlaylistName = i.getStringExtra("EXTRA_PLAYLIST_NAME");
		menuAddToFavorite = (TextView) findViewById(R.id.menuAddToFavorite);
		menuRemoveToFavorite = (TextView) findViewById(R.id.menuRemoveToFavorite);
		menuEditFavorite = (TextView) findViewById(R.id.menuEditFavorite);
		menuOpenVideo = (TextView) findViewById(R.id.menuOpenVideo);
		menuShareLink = (TextView) findViewById(R.id.menuShareLink);
		menuCategory = (TextView) findViewById(R.id.menuCategory);
		menuDelete = (TextView) findViewById(R.id.menuDelete);
		menuInfo = (TextView) findViewById(R.id.menuInfo);
		moveFavorite = (TextView) findViewById(R.id.moveFavorite);
		menuShareLink.setText(R.string.share);
		// A track counts as a favorite if either the caller says so or MyApp reports it. Only then
		// is the move item shown and given a listener. Edit stays visible in both branches.
		if (mIsFavorite || MyApp.getInstance().isFavorite(mTrack)) {
			moveFavorite.setVisibility(View.VISIBLE);
			menuAddToFavorite.setVisibility(View.GONE);
			menuRemoveToFavorite.setVisibility(View.VISIBLE);
			menuEditFavorite.setVisibility(View.VISIBLE);
			moveFavorite.setOnClickListener(this);
		} else {
			moveFavorite.setVisibility(View.GONE);
			menuAddToFavorite.setVisibility(View.VISIBLE);
			menuRemoveToFavorite.setVisibility(View.GONE);
			menuEditFavorite.setVisibility(View.VISIBLE);
		}
		// Listeners are set on items that may be hidden; GONE views take no taps, so this is
		// harmless.
		menuCategory.setOnClickListener(this);
		menuDelete.setOnClickListener(this);
		menuInfo.setOnClickListener(this);
		menuAddToFavorite.setOnClickListener(this);
		menuRemoveToFavorite.setOnClickListener(this);
		menuEditFavorite.setOnClickListener(this);
		menuShareLink.setOnClickListener(this);
		menuOpenVideo.setOnClickListener(this);
		// A null or empty channel title hides the category item; otherwise the item shows that
		// title.
		String categoryStr = mTrack.getChannelTitle();
		if (!TextUtils.isEmpty(categoryStr)) {
			menuCategory.setVisibility(View.VISIBLE);
			menuCategory.setText(categoryStr);
		} else {
			menuCategory.setVisibility(View.GONE);
		}
		// The open-video action is hidden when the menu was opened from the player.
		if (mIsFromPlayer)
			menuOpenVideo.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		Intent i;
		// Open, add, category and share close the menu at once. Remove, edit, delete and info
		// leave it open behind their dialogs, and move waits for onActivityResult.
		switch (v.getId()) {
		case R.id.menuOpenVideo:
			MyUtils.playVideo(MenuActivitymain.this, mTrack, mIsFromLastView);
			finish();
			break;
		case R.id.menuAddToFavorite:
			i = new Intent(MenuActivitymain.this, MoveToPlaylistActivity.class);
			i.putExtra("EXTRA_TRACK", mTrack);
			// NEW_TASK together with CLEAR_TOP makes the playlist picker start in a task and clear
			// any activities above an existing instance of it.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case R.id.menuRemoveToFavorite:
			removeFavorite(mTrack);
			break;
		case R.id.moveFavorite:
			i = new Intent(MenuActivitymain.this, MoveToOtherPlaylistActivity.class);
			i.putExtra("EXTRA_TRACK", mTrack);
			startActivityForResult(i, Constant.REQUEST_MOVE_TO_PLAYLIST);
			break;
		case R.id.menuCategory:
			// Builds a throwaway Track whose id and title are both the channel title, with type
			// "max", so CategoryActivity receives a category rather than the video itself.
			Track track = new Track();
			track.setId(mTrack.getChannelTitle());
			track.setTitle(mTrack.getChannelTitle());
			track.setType("max");
			startActivity(new Intent(MenuActivitymain.this, CategoryActivity.class).putExtra(
					"EXTRA_TRACK", track));
			finish();
			break;
		case R.id.menuInfo:
			showInfo(mTrack.getName(), mTrack.getPath());
			break;
		case R.id.menuShareLink:
			i = new Intent(Intent.ACTION_SEND);
			i.setType("video/*");
			i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + mTrack.getPath()));
			
			// Opens the chooser only when some app can take the intent; otherwise it shows a
			// toast. The menu closes in both cases.
			if (MyUtils.isCanLaunchIntent(MenuActivitymain.this, i)) {
				startActivity(Intent.createChooser(i, getResources().getString(R.string.share)));
			} else
				Toast.makeText(MenuActivitymain.this, R.string.cannot_share, Toast.LENGTH_SHORT).show();
			finish();
			break;
		case R.id.menuEditFavorite:
			editFavorite(mTrack);
			break;
		case R.id.menuDelete:
			deleteMedia(mTrack.getName(), mTrack.getPath(), mTrack.getId());
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the move screen triggers the refresh broadcast and closes the
		// menu; a cancelled move leaves the menu open.
		if (requestCode == Constant.REQUEST_MOVE_TO_PLAYLIST) {
			if (resultCode == RESULT_OK) {
				sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
				finish();
			}
		}
	}

	/**
	 * Asks for confirmation with the cached prefix plus the track name.
	 */
	private void removeFavorite(final Track track) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(R.string.dialog_delete_from_favorite_title);
		adb.setMessage(deleteBody + track.getName() + " ?");
		adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The removal uses the application context because the menu finishes right after
				// starting the thread and does not wait for the database work.
				new Thread(new Runnable() {

					@Override
					public void run() {
						MySql.removeFavorite(MenuActivitymain.this.getApplicationContext(), track,
								mPlaylistName);

					}
				}).start();
				finish();
			}
		});
		adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = adb.create();
		alert.show();
	}

	/**
	 * Shows a rename dialog pre-filled with the current title, with the cursor placed at the end
	 * of the text.
	 */
	private void editFavorite(final Track track) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_video, null);
		final EditText inputTitle = (EditText) view.findViewById(R.id.titleEdit);
		// A null title makes title.length() throw. The empty catch then leaves the field blank
		// instead of failing.
		try {
			String title = track.getTitle();
			inputTitle.setText(title);
			inputTitle.setSelection(title.length());
		} catch (Exception e) {}
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.rename);
		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Input is trimmed, so a title of only spaces counts as empty. In that case a
				// toast is shown, nothing is saved, and the menu stays open.
				final String newTitle = inputTitle.getText().toString().trim();
				if (TextUtils.isEmpty(newTitle)) {
					Toast.makeText(MenuActivitymain.this, R.string.empty_field, Toast.LENGTH_SHORT).show();
				} else {
					// The rename runs off the UI thread with the application context, and the menu
					// finishes without waiting for it.
					new Thread(new Runnable() {

						@Override
						public void run() {
							new Thread(new Runnable() {

								@Override
								public void run() {
									MySql.renameFavorite(MenuActivitymain.this.getApplicationContext(), track,
											mPlaylistName, newTitle);
								}
							}).start();
						}
					}).start();
					finish();
				}
			}
		});
		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alert.setView(view);
		alert.show();
	}

	/**
	 * title is only displayed; data is the file path and id the media id, and both go to
	 * MySql.removeMedia.
	 */
	protected void deleteMedia(String title, final String data, final String id) {
		// ask if user want delete this file
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		String deleteBody = getString(R.string.dialog_delete_from_media_title) + " ";
		adb.setTitle(deleteBody);
		adb.setMessage(deleteBody + title + " ?\n" + data);

		final Activity activitymain = this;

		adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// removeMedia runs on the dialog's click thread. A true result closes the
					// menu, while false or any exception shows the same toast and keeps the menu
					// open.
					boolean result = MySql.removeMedia(activitymain, id, data);

					if (result)
						finish();
					else
						Toast.makeText(activitymain, R.string.cannot_delete_file, Toast.LENGTH_SHORT)
								.show();
				} catch (Exception e) {
					Toast.makeText(activitymain, R.string.cannot_delete_file, Toast.LENGTH_SHORT).show();
				}
			}
		});
		adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = adb.create();
		alert.show();
	}

	protected void showInfo(String title, final String data) {
		// An empty or null path does nothing, so no dialog appears.
		if (!TextUtils.isEmpty(data)) {
			StringBuilder sb = new StringBuilder();
			String size, fullPath;
			File file = new File(data);
			fullPath = file.getAbsolutePath();
			MediaMetadataRetriever mRetriever = null;
			try {
				String width, height;
				mRetriever = new MediaMetadataRetriever();
				// The retriever is fed a file descriptor from a stream that is closed right after
				// setDataSource, even when setDataSource throws.
				FileInputStream inputStream = new FileInputStream(data);
				try {
					mRetriever.setDataSource(inputStream.getFD());
				} finally {
					inputStream.close();
				}
				width = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

				// Width and height rows are added only when the retriever returns non-empty
				// values.
				if (!TextUtils.isEmpty(width))
					sb.append(MyUtils.getBoldString(MenuActivitymain.this, R.string.video_width))
							.append(": ").append(width).append("<br>");
				height = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

				if (!TextUtils.isEmpty(height))
					sb.append(MyUtils.getBoldString(MenuActivitymain.this, R.string.video_height))
							.append(": ").append(height).append("<br>");

				try {
					String durationStr = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					// Duration comes back in milliseconds and is turned into whole seconds, so
					// "125000" becomes 125. A null or non-numeric value throws into the inner
					// catch, and that row is simply left out.
					int duration = Integer.valueOf(durationStr);
					sb.append(MyUtils.getBoldString(MenuActivitymain.this, R.string.duration)).append(": ")
							.append(MyUtils.secondsToString(duration / 1000)).append("<br>");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Size, permissions, modified time and full path are read from the File and
					// need no media metadata.
					size = MyUtils.getFileSizeString(file.length());
					sb.append(MyUtils.getBoldString(MenuActivitymain.this, R.string.size)).append(": ")
							.append(size).append("<br>");
				} catch (Exception e) {
					e.printStackTrace();
				}
				String canReadStr, canWriteStr, canExecuteStr;
				if (file.canRead())
					canReadStr = getString(R.string.yes);
				else
					canReadStr = getString(R.string.no);
				sb.append(MyUtils.getBoldString(MenuActivitymain.this, R.string.can_read)).append(": ")
						.append(canReadStr).append("<br>");
				if (file.canWrite())
					canWriteStr = getString(R.string.yes);
				else
					canWriteStr = getString(R.string.no);
				sb.append(MyUtils.getBoldString(MenuActivitymain.this, R.string.can_write)).append(": ")
						.append(canWriteStr).append("<br>");
				if (file.canExecute())
					canExecuteStr = getString(R.string.yes);
				else
					canExecuteStr = getString(R.string.no);
				sb.append(MyUtils.getBoldString(MenuActivitymain.this, R.string.can_execute))
						.append(": ").append(canExecuteStr).append("<br>");
				Date d = new Date(file.lastModified());
				// The time is formatted as day, short month name, year and 24-hour time in the
				// device locale.
				SimpleDateFormat df = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault());
				sb.append(MyUtils.getBoldString(MenuActivitymain.this, R.string.modified)).append(": ")
						.append(df.format(d)).append("<br>");
				if (!TextUtils.isEmpty(fullPath))
					sb.append(MyUtils.getBoldString(MenuActivitymain.this, R.string.fullPath)).append(": ")
							.append(fullPath).append("<br>");
				AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivitymain.this);
				builder.setTitle(title + "");
				// Html.fromHtml turns the "<br>" separators into line breaks in the dialog text.
				builder.setMessage(Html.fromHtml(sb.toString()));
				builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			} catch (Exception e1) {
				e1.printStackTrace();
				String size2;
				try {
					size2 = MyUtils.getFileSizeString(file.length());
					sb.append(MyUtils.getBoldString(MenuActivitymain.this, R.string.size)).append(": ")
							.append(size2).append("<br>");
				} catch (Exception e) {
					e.printStackTrace();
				}
				String canReadStr, canWriteStr, canExecuteStr;
				if (file.canRead())
					canReadStr = getString(R.string.yes);
				else
					canReadStr = getString(R.string.no);
				sb.append(MyUtils.getBoldString(MenuActivitymain.this, R.string.can_read)).append(": ")
						.append(canReadStr).append("<br>");
				if (file.canWrite())
					canWriteStr = getString(R.string.yes);
				else
					canWriteStr = getString(R.string.no);
				sb.append(MyUtils.getBoldString(MenuActivitymain.this, R.string.can_write)).append(": ")
						.append(canWriteStr).append("<br>");
				if (file.canExecute())
					canExecuteStr = getString(R.string.yes);
				else
					canExecuteStr = getString(R.string.no);
				sb.append(MyUtils.getBoldString(MenuActivitymain.this, R.string.can_execute))
						.append(": ").append(canExecuteStr).append("<br>");
				Date d = new Date(file.lastModified());
				SimpleDateFormat df = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault());
				sb.append(MyUtils.getBoldString(MenuActivitymain.this, R.string.modified)).append(": ")
						.append(df.format(d)).append("<br>");
				if (!TextUtils.isEmpty(fullPath))
					sb.append(MyUtils.getBoldString(MenuActivitymain.this, R.string.fullPath)).append(": ")
							.append(fullPath).append("<br>");
				AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivitymain.this);
				builder.setTitle(title + "");
				builder.setMessage(Html.fromHtml(sb.toString()));
				builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Unlike the main path, closing this fallback dialog also finishes the
						// menu.
						finish();
					}
				});
				builder.create().show();
			} finally {
				// The retriever is released on both paths; it stays null only if its constructor
				// threw.
				if (mRetriever != null) {
					try {
						mRetriever.release();
						Log.i("mRetriever", "mRetriever release()");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else
					Log.i("mRetriever", "mRetriever is null");
			}
		}
	}
}
