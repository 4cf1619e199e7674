package brivero.max.player;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

/**
 * Base of the activities that host the app's fragments; holds the settings read by MyApp
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Static, so they are shared by every activity in the process. A change takes effect in
	 * activities created after it, not in ones already open.
	 */
	public static int sLayout, sSortOrder;
	public static boolean isBuiltInVideoViewer, isSwitchNextVideo, isPortraitMode, isSleepMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied in onCreate before any subclass sets its content.
		if (isPortraitMode) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		if (isSleepMode) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
