/* Stand-in for the Greystripe SDK's GSSDK (not served by any registry): keeps the application id. */
package com.greystripe.android.sdk;

import android.content.Context;

public class GSSDK {
	static String appId;

	public static void initialize(Context context, String applicationId) {
		appId = applicationId;
	}
}
