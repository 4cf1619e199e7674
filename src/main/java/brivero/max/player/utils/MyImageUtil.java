/*
 * Builds the cache file names for audio covers and video thumbnails, and loads existing cached
 * files from the private "covers" directory into ImageViews through Picasso. It also holds the map
 * of names whose thumbnails could not be made, which SetupService fills and loadImageLocal checks.
 */
package brivero.max.player.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import brivero.max.player.R;

public class MyImageUtil {
	/**
	 * Static, so every constructor call rewrites the options that all decoders use, including
	 * SetupService.retrieveData.
	 */
	public static BitmapFactory.Options sBitmapOptionsCache = new BitmapFactory.Options();
	private File mCacheDir;
	public static final String DIRNAME_AUDIO_COVERS = "covers";
	public static final String PREFIX_AUDIO = "audio_";
	public static final String PREFIX_VIDEO = "video_";
	public static final String SUFFIX = ".png";
	private ConcurrentHashMap<String, Object> mFailedImage;
	private Bitmap mDefaultBitmap;
	private Context mContext;
	
	public MyImageUtil(Context ctx) {
		sBitmapOptionsCache.inPreferredConfig = Bitmap.Config.ARGB_8888;
		sBitmapOptionsCache.inDither = false;
		mFailedImage=new ConcurrentHashMap<String, Object>();
		mContext=ctx;


		
		// Decoded eagerly with the shared options when the object is built.
		mDefaultBitmap= BitmapFactory.decodeResource(ctx.getResources(),
				R.drawable.drop_shadow_image, sBitmapOptionsCache);
		mCacheDir=mContext.getDir(DIRNAME_AUDIO_COVERS, Context.MODE_PRIVATE);
	}
	public ConcurrentHashMap<String, Object> getFailedImage() {
		return mFailedImage;
	}
	public  void loadImageLocalVideo(String videoPath,ImageView image) {

		String videoFileName=getVideoFilename(videoPath);
		loadImageLocal(videoFileName,image);

	}
	/**
	 * Does nothing if the name has failed before, or if the file is missing or unreadable; in
	 * those cases the ImageView keeps whatever it already showed.
	 */
	public  void loadImageLocal(String videoFileName,ImageView image) {

		// skip names whose thumbnail could not be created
		if (!mFailedImage.containsKey(videoFileName)) {
			File cachedImage=getFileCovers(videoFileName);

			if (cachedImage.exists()&&cachedImage.canRead()) {

                Picasso.with(mContext).load("file:///" + cachedImage.getAbsolutePath()).into(image);
			}

		}
	}
	

	public static String getAudioFilename(long albumId) {
		return getAudioFilename(String.valueOf(albumId));
	}
	
	public static String getAudioFilename(String albumId) {
		// For example, album 42 gives "audio_42.png"; the long overload turns the id into a string
		// and then uses this.
		return PREFIX_AUDIO +albumId +SUFFIX;
	}
	public static String getVideoFilename(String videoPath) {

		// The name comes from the path's hash code, which can be negative, for example
		// "video_-1234.png".
		return PREFIX_VIDEO +videoPath.hashCode() +SUFFIX;
	}
	
	public File getFileCovers(String fileName) {
		return new File(mCacheDir, fileName);

	}

	

}
