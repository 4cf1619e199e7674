/*
 * Stand-in for the device's media scanner: a row in the media provider for each video file of a
 * folder and its subfolders, with the file's own name, path, size, date and folder, and the
 * duration and size that the decoder (MediaMetadataRetriever) gives, else 0.
 */
package com.android.providers.media;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MediaScanner {

	private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("3gp", "avi", "flv", "m4v", "mkv", "mov",
			"mp4", "mpeg", "mpg", "ts", "webm", "wmv");

	/** @return the number of videos found */
	public static int scan(Context context, File folder) {
		int count = 0;
		File[] files = folder.listFiles();
		if (files == null) {
			return 0;
		}
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			// Every subfolder is walked, with no check for a .nomedia file, which makes the
			// device's scanner skip a folder.
			if (file.isDirectory()) {
				count += scan(context, file);
			} else if (dot > 0 && VIDEO_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase())) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
				values.put(MediaStore.Video.Media.TITLE, name.substring(0, dot));
				values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
				values.put(MediaStore.Video.Media.SIZE, file.length());
				values.put(MediaStore.Video.Media.DATE_ADDED, file.lastModified() / 1000);
				putMetadata(values, file);
				values.put(MediaStore.Video.Media.BUCKET_ID, String.valueOf(folder.getAbsolutePath().hashCode()));
				values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, folder.getName());
				context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
				count++;
			}
		}
		return count;
	}

	private static void putMetadata(ContentValues values, File file) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getAbsolutePath());
		} catch (Exception e) {
			retriever = null;
		}
		values.put(MediaStore.Video.Media.DURATION, number(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION));
		values.put(MediaStore.Video.Media.WIDTH, number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
		values.put(MediaStore.Video.Media.HEIGHT, number(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
		try {
			if (retriever != null) {
				retriever.release();
			}
		} catch (Exception ignored) {
		}
	}

	private static long number(MediaMetadataRetriever retriever, int key) {
		try {
			return Long.parseLong(retriever.extractMetadata(key));
		} catch (Exception e) {
			return 0;
		}
	}
}
