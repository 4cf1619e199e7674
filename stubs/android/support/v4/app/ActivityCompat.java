/*
 * Stand-in for the support library's ActivityCompat (support-v4 r7 has no requestPermissions):
 * only the member the app calls, handed on to the framework's Activity.requestPermissions.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
