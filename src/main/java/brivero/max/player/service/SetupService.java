/*
 * Runs one background setup pass per handled intent, so the app's image cache and lists are up to
 * date. First it makes a thumbnail for each video in the MediaStore external table and writes it
 * into the private "covers" directory. Then it reloads the app's favorites map from the provider
 * and empties the last-viewed table once it grows too large. The failed-name map comes from the
 * app's MyImageUtil, so a thumbnail that fails here is skipped both on later passes and when
 * loading images into views. Each stage has its own try block, so a failure in one does not stop
 * the others.
 */
package brivero.max.player.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import brivero.max.player.app.MyApp;
import brivero.max.player.db.MyProvider;
import brivero.max.player.utils.MyImageUtil;

public class SetupService extends IntentService {
	/**
	 * Limit for the last-viewed table: with 100 rows nothing happens, but with 101 or more the
	 * whole table is deleted rather than trimmed.
	 */
	public static final int sViewedVideoMaxItems = 100;
	private static final String TAG = "SetupService";
	/**
	 * Set while a setup pass is in progress so that overlapping intents are
	 * skipped.
	 */
	private static AtomicBoolean sIsRunning = new AtomicBoolean();
	private MyImageUtil mMyImageUtil;
	private File mCacheDir;
	/**
	 * Same map instance that MyImageUtil.loadImageLocal checks; keys are file names like
	 * video_<hash>.png.
	 */
	private ConcurrentHashMap<String, Object> mFailedImage;
	/**
	 * Placeholder value for mFailedImage, because ConcurrentHashMap does not accept null values.
	 */
	private Object mObject = new Object();
	SetupService ctx;

	public SetupService(String name) {
		super("SetupService");
	}

	public SetupService() {
		super("SetupService");
	}

	@Override
	public void onDestroy() {
		// Clears the flag so that a service destroyed partway through a pass does not cause later
		// intents to be skipped.
		sIsRunning.set(false);
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ctx = this;
		// onCreate runs before any onHandleIntent call, so these fields are set before the worker
		// thread reads them.
		mMyImageUtil = MyApp.getInstance().getMyImageUtil();
		mFailedImage=mMyImageUtil.getFailedImage();
		// Same directory that MyImageUtil.getFileCovers reads, because both call getDir with the
		// same name.
		mCacheDir=getDir(MyImageUtil.DIRNAME_AUDIO_COVERS, Context.MODE_PRIVATE);

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents that arrive while the flag is set are dropped, not queued for a second pass.
		if (sIsRunning.get() )
			return;
		sIsRunning.set(true);
		try {
			initThumbsVideo();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {

			ContentResolver cr = getContentResolver();
			Cursor c = cr.query(MyProvider.FAVORITE_URI, new String[] { "track_id", "type" },
					null, null, null);

			// reload the in-memory favorite map from the provider
			MyApp app = MyApp.getInstance();
			// Clearing before the reload drops favorites that were removed from the provider; a
			// null cursor leaves the map empty.
			app.clearFavoriteMap();
			if (c != null && c.moveToFirst()) {
				do {

					String id = c.getString(c.getColumnIndex("track_id"));
					String type = c.getString(c.getColumnIndex("type"));
					app.addToFavoriteMap(id, type);
				} while (c.moveToNext());

			}
			if (c != null) c.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			ContentResolver cr = getContentResolver();
			Cursor c = cr.query(MyProvider.LAST_VIEW_URI, new String[] { "_id" }, null,
					null, null);
			if (c != null) {

				// clear the last-viewed history once it grows past the limit
				if (c.getCount() > sViewedVideoMaxItems) {

					cr.delete(MyProvider.LAST_VIEW_URI, null, null);

				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		sIsRunning.set(false);

	}

	private void initThumbsVideo() {
		String[] proj = { MediaStore.Video.Media.DATA };
		Cursor cursor = ctx.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null,
				null);

		if (cursor != null && cursor.moveToFirst()) {

			do {
				// Per-row try, so one bad path or decode error does not end the loop over the
				// remaining videos.
				try {
					String videoPath = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Video.Media.DATA));

					initThumbVideo(videoPath);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} while (cursor.moveToNext());

		}
		if (cursor != null) cursor.close();
	}
	private void initThumbVideo(String videoPath) {
		String videoFileName=MyImageUtil.getVideoFilename(videoPath);
		// A name that failed once is never retried while the shared map holds it.
		if (mFailedImage.containsKey(videoFileName)) {

			Log.i("initThumb()", "fail");
		} else {

			 File cachedImage = new File(mCacheDir,
					 videoFileName);
			// An existing cache file is kept as is, even if the video has changed since the file
			// was written.
			if (!cachedImage.exists()) {
				Bitmap bmpThumb = ThumbnailUtils.createVideoThumbnail(
						videoPath, MediaStore.Images.Thumbnails.MINI_KIND);

				if (bmpThumb == null) {
					// Records the failure so that later passes and image loading skip this name.
					mFailedImage.put(videoFileName, mObject);
				} else {
					Log.i("initThumb()", "cahce data\n" + cachedImage.getAbsolutePath());

					cacheData(bmpThumb,cachedImage);

				}

			} else {

				Log.i("initThumb()", "exist");
			}
		}

	}
	/**
	 * Encodes the whole PNG into memory before writing it (PNG ignores the quality value). A write
	 * error is only logged and can leave a partial file behind.
	 */
	public static void cacheData(final Bitmap bmp,File file) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();

		// Write the bytes in file
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(file);
			os.write(byteArray);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.flush();
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public File getFileInternal(final String fileName) {
		return getBaseContext().getFileStreamPath(fileName);
	}
	/**
	 * Returns null for a missing file; decoding uses the shared ARGB_8888 options that the
	 * MyImageUtil constructor sets.
	 */
	public static Bitmap retrieveData(File cachedImage) {
		if (!cachedImage.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(cachedImage.getAbsolutePath(),
				MyImageUtil.sBitmapOptionsCache);

	}


	/** @return whether a setup pass is currently running */
	public static boolean isRunning() {
		return sIsRunning.get();
	}

}
