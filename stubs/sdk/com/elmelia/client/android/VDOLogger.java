/* Stand-in for the rest of the elmelia ad SDK (not served by any registry): writes to the log,
 * tagged with the caller's class. */
package com.elmelia.client.android;

import android.content.Context;
import android.util.Log;

public class VDOLogger {
	public static final VDOLogger logger = new VDOLogger();
	private static String packageName = "";

	public static void init(Context context) {
		packageName = context.getPackageName();
	}

	public void debug(Object source, String message) {
		Log.d("VDO", packageName + " " + source.getClass().getSimpleName() + ": " + message);
	}

	public void warn(Object source, String message) {
		Log.w("VDO", packageName + " " + source.getClass().getSimpleName() + ": " + message);
	}
}
