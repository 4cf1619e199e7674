/*
 * Stand-in for the support library's ContextCompat (support-v4 r7, the only one served, lacks it):
 * only the member the app calls, answered by the framework itself.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

	public static int checkSelfPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
