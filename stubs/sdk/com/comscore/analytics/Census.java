/* Stand-in for the comScore SDK's Census (not served by any registry): logs the start. */
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

public class Census {
	private static final Census instance = new Census();

	public static Census getInstance() {
		return instance;
	}

	public void notifyStart(Context context, String customerId, String secret) {
		Log.i("comScore", "start of " + context.getPackageName() + " for customer " + customerId);
	}
}
