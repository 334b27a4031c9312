/*
 * Caches one device location for the process. initialize creates the single instance from the
 * application context, and getInstance returns null until then. getLocation asks the enabled
 * providers for their last fix only when the cache is empty or stale, and keeps the newest fix.
 */
package com.belsanor;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.belsanor.util.LogUtil;

/**
 * Keeps the last known location of the enabled providers, looked up again at most every 15
 * minutes.
 */
public final class LocationCache {

	/**
	 * 15 minutes in milliseconds: 900000.
	 */
	private static final long maxAge_ms = 15 * 60 * 1000;

	private static LocationCache instance = null;

	private final LocationManager manager;

	private Location location = null;

	private long lastLookup = 0;

	private LocationCache(Context context) {
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static final synchronized void initialize(Context context) {
		if (instance == null)
			instance = new LocationCache(context);
	}

	public static final synchronized LocationCache getInstance() {
		return instance;
	}

	public final synchronized Location getLocation() {
		final long now = System.currentTimeMillis();
		// With no location yet, every call looks again; once a fix is cached, lookups wait until
		// 900000 ms have passed.
		if (location == null || now - lastLookup >= maxAge_ms) {
			lastLookup = now;
			try {
				for (String provider : manager.getProviders(true)) {
					final Location l = manager.getLastKnownLocation(provider);
					// Compares each fix with the one already cached, so an older provider fix
					// never replaces a newer one.
					if (l != null && (location == null || l.getTime() > location.getTime()))
						location = l;
				}
			} catch (SecurityException e) {
				LogUtil.warn(getClass(), "getLocation", "No permission to read the location", e);
			}
		}
		return location;
	}

	public static final String locationToHttpParam(Location location) {
		return "lat=" + location.getLatitude() + "&lon=" + location.getLongitude();
	}
}
