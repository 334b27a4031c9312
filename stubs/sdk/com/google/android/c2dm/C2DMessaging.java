/* Stand-in for Google's C2DM client (a retired service that no registry serves): logs the
 * registration and its removal. */
package com.google.android.c2dm;

import android.content.Context;
import android.util.Log;

public class C2DMessaging {
	public static void register(Context context, String senderId) {
		Log.i("C2DM", context.getPackageName() + " registers with sender " + senderId);
	}

	public static void unregister(Context context) {
		Log.i("C2DM", context.getPackageName() + " unregisters");
	}
}
