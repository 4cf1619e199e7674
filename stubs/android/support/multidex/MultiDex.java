/*
 * Stand-in for the support library's MultiDex (not served): from API 21 on the runtime loads
 * every dex file itself, so there is nothing to install.
 */
package android.support.multidex;

import android.content.Context;

public class MultiDex {

	public static void install(Context context) {
	}
}
