/* Stand-in for the rest of the elmelia ad SDK (not served by any registry): keeps the api key that
 * initialize gives and records each ad shown in the log. */
package com.elmelia.client.android;

import android.content.Context;
import android.util.Log;

public class VDO {
	private static String apiKey = null;

	public static void initialize(String key, Context context) {
		apiKey = key;
	}

	public static boolean isInitialized(Context context) {
		return apiKey != null;
	}

	public static String getApiKey(Context context) {
		return apiKey;
	}

	public static void adShown(int adType) {
		Log.i("VDO", "adShown " + adType);
	}
}
