/*
 * Static helpers for the player UI. They format sizes, durations and days, read and write
 * per-activity or app-wide preferences, check connectivity and show or hide the soft keyboard.
 * They also start video playback, either in the built-in player or in an outside app, and record
 * last-viewed tracks on a background thread.
 */
package brivero.max.player.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import brivero.max.player.BaseActivity;
import brivero.max.player.R;
import brivero.max.player.db.MySql;
import brivero.max.player.model.Track;
import brivero.max.player.player_video.VideoPlayerActivity;

public class MyUtils {
	/**
	 * Works out the 1024-power by logarithm: 1536 gives exp 1, which picks "K", and 1536/1024
	 * gives "1.5 KB". Values under 1024 (negatives too) come back as plain bytes. The decimal
	 * separator follows the default locale.
	 */
	public static String getFileSizeString(long bytes) {
		int unit = 1024;
		if (bytes < unit)
			return bytes + " B";
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = String.valueOf("KMGTPE".charAt(exp-1));
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}
	public static void restartApplication(Activity ctx) {
		Intent i = ctx.getBaseContext().getPackageManager()
		        .getLaunchIntentForPackage(ctx.getBaseContext().getPackageName());
		// Starts the package's launch intent again; CLEAR_TOP ends activities above an existing
		// instance of it.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(i);
	}
	  
	/**
	 * True as soon as any network reports CONNECTED; false if the service or the array is null.
	 */
	public static boolean isConnectingToInternet(Context ctx){
        ConnectivityManager connectivity = (ConnectivityManager) 
                                  ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
          if (connectivity != null)
          {
              NetworkInfo[] info = connectivity.getAllNetworkInfo();
              if (info != null)
                  for (int i = 0; i < info.length; i++)
                      if (info[i].getState() == NetworkInfo.State.CONNECTED)
                      {
                          return true;
                      }
 
          }
          return false;
    }
	public static void putPrefString(Activity ctx,String key,String value){
		// getPreferences is private to the calling activity, so these keys are kept apart from the
		// global helpers below; commit writes synchronously.
		ctx.getPreferences(ctx.MODE_PRIVATE).edit().putString(key, value).commit();
		
	}
	
	public static void putPrefInt(Activity ctx,String key,int value){
		ctx.getPreferences(ctx.MODE_PRIVATE).edit().putInt(key, value).commit();
		
	}
	public static String getPrefString(Activity ctx,String key,String defaultValue){
		return ctx.getPreferences(ctx.MODE_PRIVATE).getString(key, defaultValue);
		
	}
	
	public static int getPrefInt(Activity ctx,String key,int defaultValue){
		return ctx.getPreferences(ctx.MODE_PRIVATE).getInt(key, defaultValue);
		
	}
	
	public static void putGlobalPrefString(Context ctx,String key,String value){
		// Default shared preferences, shared by the whole app; the value argument of the getters
		// is the default to return.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
		.putString(key, value).commit();
		
	}
	
	public static String getGlobalPrefString(Context ctx,String key,String value){
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, value);
		
	}
	public static void putGlobalPrefInt(Context ctx,String key,int value){
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
		.putInt(key, value).commit();
		
	}
	
	public static int getGlobalPrefInt(Context ctx,String key,int value){
		return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(key, value);
		
	}
	public static void putGlobalPrefBoolean(Context ctx,String key,boolean value){
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
		.putBoolean(key, value).commit();
		
	}
	
	public static boolean getGlobalPrefBoolean(Context ctx,String key,boolean value){
		return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(key, value);
		
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void setShadows(int color,TextView txt){
		// Switches to a software layer before setting a 1px offset shadow in the given color.
		txt.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		txt.setShadowLayer(1.0f, 1.0f, 1.0f, color);
	}
	/**
	 * For example, 3725 gives hours 1, remainder 125, mins 2 and secs 5, so "1:02:05". Under an
	 * hour the hour part is left out, so 65 gives "01:05". Minutes and seconds are zero-padded,
	 * but hours are not.
	 */
	public static String secondsToString(long seconds) {
		StringBuilder sb = new StringBuilder();
		int hours = (int) seconds / 3600;
		int remainder = (int) seconds - hours * 3600;
		int mins = remainder / 60;
		remainder -= mins * 60;
		int secs = remainder;
		if (hours > 0) {
			sb.append(String.valueOf(hours)).append(":");
		}
		sb.append(mins < 10 ? "0" + mins : "" + mins).append(":");
		sb.append(secs < 10 ? "0" + secs : "" + secs);
		return sb.toString();
	}
	public static String convertDateToString(long seconds)
	{
		// The input is in seconds and is scaled to milliseconds. Formatting in UTC makes the day
		// not depend on the device's time zone.
		Date date= new Date(seconds*1000);

		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		return sdf.format(date);
	}
	public static boolean isCanLaunchIntent(Context ctx,Intent intent) {
		PackageManager manager = ctx.getPackageManager();
		boolean isIntentSafe=false;
		List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
		// True when at least one activity can resolve the intent.
		if(infos.size() > 0){
		    isIntentSafe=true;
		}
		
		return isIntentSafe;
	}
	 public static  void hideKeyboard(Context ctx, EditText autocomplete) {
	        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(autocomplete.getWindowToken(), 0);
	    }

	    public static void showKeyboard(Context ctx,EditText autocomplete){
	        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.showSoftInput(autocomplete, InputMethodManager.SHOW_IMPLICIT);
	    }    	public static void playVideo(Activity ctx,Track track,boolean isAddToLastView){
		if(BaseActivity.isBuiltInVideoViewer){
			ArrayList<Track> list=new ArrayList<Track>();
			track.setAlbumId("600_300");
			list.add(track);
			ctx.startActivity(new Intent(ctx,VideoPlayerActivity.class).
						putParcelableArrayListExtra("EXTRA_VIDEOS", list)
						.putExtra("EXTRA_POSITION", 0).putExtra("EXTRA_FROM_LAST_VIEW", isAddToLastView));
			
		}else{
			openVideo(ctx, track.getPath());
		}
	}
	public static void openVideo(Context ctx,String path) {
		
		
		// Checks run in order: empty path or missing file gives the not-found toast, an unreadable
		// file gives the cannot-open toast, and no matching app gives the no-app toast.
		if(!TextUtils.isEmpty(path)){
			
			final File videoFile=new File(path);
				if (!videoFile.exists()) {
					Toast.makeText(ctx, R.string.msg_file_not_found, Toast.LENGTH_SHORT).show();
					return;
				}else{
					if(!videoFile.canRead()){
						Toast.makeText(ctx, R.string.msg_cannot_open_file, Toast.LENGTH_SHORT).show();
						return;
					}else{

							Intent intent=getVideoIntent(ctx, videoFile);
							if (MyUtils.isCanLaunchIntent(ctx,intent)) {

								ctx.startActivity(intent);

							} else {

								Toast.makeText(ctx, R.string.msg_no_app_to_launch_file,
										Toast.LENGTH_SHORT).show();
							} 
						}
					
				}				
		}else{
			Toast.makeText(ctx, R.string.msg_file_not_found, Toast.LENGTH_SHORT).show();
		}
	
	}
	private static Intent  getVideoIntent(Context ctx,File videoFile) {
		Uri myUri = Uri.fromFile(videoFile);
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		// The MIME type is guessed from the file name's extension and can be null, in which case
		// the intent has no type.
		String type = URLConnection.guessContentTypeFromName(myUri.toString());
		intent.setDataAndType(myUri, type);
		
		return intent;
		
		

	}
	public static void addToLastView(final Context ctx,final Track track){
		// A null track is ignored. The database write runs on a new thread, so it does not block
		// the caller, and its errors are only logged.
		if(track != null){

		new Thread(new Runnable() {
		     public void run() {
			try {
				MySql.addToLastView(ctx, track);
			}catch (Exception e) {
					e.printStackTrace();
			}
			 }
			}).start();
		}
	}
	public static String getBoldString(Context ctx,int strId){
		// Wraps the resource text in a bold tag for HTML rendering; the text itself is not
		// escaped.
		String result="<b>"+ ctx.getString(strId) +"</b>";
		return result;
		
	}
}
