/* Stand-in for the rest of the elmelia ad SDK (not served by any registry): logs the start of a
 * session with the api key. */
package com.elmelia.client.android;

import android.content.Context;

public class VDOInitializer {
	public static void initialize(Context context, String apiKey) {
		VDOLogger.logger.debug(context, "initialized with " + apiKey);
	}
}
