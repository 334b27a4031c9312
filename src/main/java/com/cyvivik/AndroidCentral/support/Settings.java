/*
 * Keeps one process-wide instance that holds the server's JSON news document and reads and writes
 * the user's choices in private shared preferences. create must run before instance returns
 * anything but null. initSettings builds the instance and asks the notice server for the document
 * asynchronously; on the main looper it swaps in the parsed document and sets the init flag before
 * telling the caller's handler. Until a load succeeds the document is an empty JSON object, so
 * section queries give an empty list or false and getLastModified gives the epoch. Preferences are
 * reopened on every call, not cached here.
 */
package com.cyvivik.AndroidCentral.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import com.cyvivik.AndroidCentral.NNApplication;
import com.cyvivik.AndroidCentral.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The news document the server answers to Settings?android=yes, and the user's choices kept in
 * the prefs preferences.
 */
public class Settings {
	private static final String KEY_WIDGET_ENABLED = "widget_enabled";
	private static final String KEY_THUMBNAILS = "thumbnails";
	private static final String KEY_FONT_MULTIPLIER = "font_multiplier";

	/**
	 * Assigned only by create and only while still null, so every later caller gets the first
	 * instance.
	 */
	private static Settings mInstance = null;
	/**
	 * Set only after a document parsed; a failed request or a non-JSON answer leaves it as it was.
	 */
	private static boolean mInit = false;

	private final Context mContext;
	/**
	 * Starts as an empty object rather than null so the getters below work before any load.
	 */
	private JSONObject mDocument = new JSONObject();

	private Settings(Context context) {
		mContext = context;
	}

	public static synchronized Settings create(Context context) {
		// Keeps the application context, not the one passed in, so the long-lived instance never
		// pins a shorter-lived context such as an activity; later calls ignore their context.
		if (mInstance == null) mInstance = new Settings(context.getApplicationContext());
		return mInstance;
	}

	public static synchronized Settings instance() {
		return mInstance;
	}

	public static synchronized boolean isInit() {
		return mInit;
	}

	/**
	 * Loads the document; the handler gets what 0 when it loaded, 1 when the request failed or
	 * the answer is not JSON.
	 */
	public static Settings initSettings(Context context, final Handler handler) {
		final Settings settings = create(context);
		// The reply handler is bound to the main looper, so the document swap and the caller's
		// message run on the UI thread whatever thread called initSettings.
		NoticeServer.instance(context).sendRequestAsync("Settings?android=yes", new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// Starts as failure; only a zero result code followed by a successful parse
				// changes it to 0.
				int what = 1;
				if (msg.getData().getInt("result_code") == 0) {
					try {
						// Replaced only on a good parse, so bad data keeps whatever document was
						// there before.
						settings.mDocument = new JSONObject(msg.getData().getString("data"));
						synchronized (Settings.class) {
							// Written under the class lock that isInit also takes, so a reader on
							// another thread sees the change.
							mInit = true;
						}
						what = 0;
					} catch (JSONException e) {
						Log.w("Settings.initSettings", "Bad settings document", e);
					}
				}
				handler.sendEmptyMessage(what);
			}
		});
		// Returned at once, before the request completes; the document is only meaningful once the
		// handler has received 0.
		return settings;
	}

	public static boolean useC2DM() {
		return NNApplication.mInstance.getResources().getString(R.string.use_c2dm).equals("true");
	}

	public static String getPrefsString() {
		return NNApplication.mInstance.getResources().getString(R.string.prefs);
	}

	private SharedPreferences prefs() {
		// The file name comes from the prefs string resource, the same one getPrefsString returns.
		return mContext.getSharedPreferences(mContext.getString(R.string.prefs), Context.MODE_PRIVATE);
	}

	public JSONObject getDocument() {
		return mDocument;
	}

	public void setWidgetEnabled(boolean enabled) {
		// commit writes synchronously before returning.
		prefs().edit().putBoolean(KEY_WIDGET_ENABLED, enabled).commit();
	}

	public List<String> getSectionList() {
		List<String> list = new ArrayList<String>();
		JSONArray sections = mDocument.optJSONArray("sections");
		// A document without a sections array gives an empty list instead of failing.
		for (int i = 0; sections != null && i < sections.length(); i++) {
			list.add(sections.optJSONObject(i).optString("section"));
		}
		return list;
	}

	private boolean sectionFlag(String section, String flag) {
		JSONArray sections = mDocument.optJSONArray("sections");
		for (int i = 0; sections != null && i < sections.length(); i++) {
			JSONObject s = sections.optJSONObject(i);
			// The first section whose name matches decides; a missing flag reads as false, and an
			// unknown section also gives false.
			if (s.optString("section").equals(section)) return s.optBoolean(flag);
		}
		return false;
	}

	public boolean isNoTimestamptSection(String section) {
		return sectionFlag(section, "no_timestamp");
	}

	public boolean isOneStorySection(String section) {
		return sectionFlag(section, "one_story");
	}

	public boolean isTerseSection(String section) {
		return sectionFlag(section, "terse");
	}

	public boolean showBylineSource() {
		return mDocument.optBoolean("byline_source");
	}

	public Date getLastModified() {
		// optLong gives 0 when the field is missing, so an unloaded document reports the epoch.
		return new Date(mDocument.optLong("last_modified"));
	}

	public DisplayMetrics getMetrics() {
		return mContext.getResources().getDisplayMetrics();
	}

	public float getDensity() {
		return getMetrics().density;
	}

	public boolean getThumbnails() {
		// The default comes from the show_thumbnails resource and holds only until the user stores
		// a choice; a resource of "true" with nothing stored yields true.
		return prefs().getBoolean(KEY_THUMBNAILS, mContext.getString(R.string.show_thumbnails).equals("true"));
	}

	public void setThumbnails(boolean thumbnails) {
		prefs().edit().putBoolean(KEY_THUMBNAILS, thumbnails).commit();
	}

	public float getFontMultiplier() {
		// 1.0 when nothing has been stored.
		return prefs().getFloat(KEY_FONT_MULTIPLIER, 1.0f);
	}

	public void setFontMultiplier(float multiplier) {
		prefs().edit().putFloat(KEY_FONT_MULTIPLIER, multiplier).commit();
	}
}
