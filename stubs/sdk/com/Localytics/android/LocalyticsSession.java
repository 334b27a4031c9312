/* Stand-in for the Localytics SDK's LocalyticsSession (not served by any registry): keeps the
 * events tagged while the session is open, in order; upload() writes them to the log and clears
 * them. */
package com.Localytics.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalyticsSession {
	private final String appKey;
	private final List<String> events = new ArrayList<String>();
	private boolean open = false;

	public LocalyticsSession(Context context, String appKey) {
		this.appKey = appKey;
	}

	public void open() {
		open = true;
	}

	public void close() {
		open = false;
	}

	public void tagEvent(String event) {
		tagEvent(event, null);
	}

	public void tagEvent(String event, Map<String, String> attributes) {
		if (open) events.add(attributes == null ? event : event + " " + attributes);
	}

	public void upload() {
		for (String event : events) Log.i("Localytics", appKey + ": " + event);
		events.clear();
	}
}
