/*
 * Builds the request parameters for the current user and device and turns them into a URL query.
 * initialize must run first, because it stores the application context and API key that the
 * no-argument constructor and deviceIDIsAvailable read. The constructor fills apikey, dsd, did
 * and, when LocationCache has a fix, lat and lon. extendUrlWithUserDeviceContext appends each of
 * these that has a value.
 */
package com.belsanor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.belsanor.util.LogUtil;
import com.belsanor.util.SimpleParameterContainer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The user and device parameters sent with each request: api key, screen dimension, device id and
 * location.
 */
public final class UserDeviceContext extends SimpleParameterContainer {

	private static Context appContext = null;

	private static String apikey = null;

	public static final synchronized void initialize(Context context, String key) {
		appContext = context.getApplicationContext();
		apikey = key;
	}

	/** Collects the parameters with the context given to initialize. */
	public UserDeviceContext() {
		// Needs initialize to have run, since appContext starts out null.
		this(appContext);
	}

	public UserDeviceContext(Context context) {
		set("apikey", apikey);
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		set("dsd", metrics.widthPixels + "x" + metrics.heightPixels);
		set("did", deviceID(context));
		// initialize only creates the cache the first time, so repeating it for each request keeps
		// the same cache.
		LocationCache.initialize(context);
		final Location location = LocationCache.getInstance().getLocation();
		// Without a fix, lat and lon are left out rather than set to zero.
		if (location != null) {
			setDouble("lat", location.getLatitude());
			setDouble("lon", location.getLongitude());
		}
	}

	public static final boolean hasNetworkConnection(Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static final boolean deviceIDIsAvailable() {
		// False both before initialize and when the id can't be read.
		return appContext != null && deviceID(appContext) != null;
	}

	private static String deviceID(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			LogUtil.debug(UserDeviceContext.class, "deviceID", "No permission to read the device id");
			// A missing permission yields null, so did has no value and the query skips it.
			return null;
		}
	}

	/** Appends the parameters that have a value to the url as an encoded query. */
	public static final String extendUrlWithUserDeviceContext(String url, UserDeviceContext udc) {
		final StringBuilder builder = new StringBuilder(url);
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		try {
			for (Map.Entry<String, String> entry : udc) {
				if (entry.getValue() != null) {
					builder.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
							.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					separator = '&';
				}
			}
		} catch (UnsupportedEncodingException e) {
			LogUtil.warn(UserDeviceContext.class, "extendUrlWithUserDeviceContext", "Could not encode", e);
		}
		return builder.toString();
	}
}
