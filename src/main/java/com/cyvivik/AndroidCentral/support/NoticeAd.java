package com.cyvivik.AndroidCentral.support;

import org.json.JSONObject;

/**
 * The house ad the news server answers to SiteAd: type 0 is an image, type 1 an icon and a title.
 */
public class NoticeAd {
	private final JSONObject mJson;

	public NoticeAd(JSONObject json) {
		mJson = json;
	}

	public boolean isValid() {
		// Any type value counts as valid, not only 0 and 1.
		return mJson.has("type");
	}

	public int getType() {
		// -1 when type is missing or not a number.
		return mJson.optInt("type", -1);
	}

	public String getValue(String key) {
		return mJson.optString(key, "");
	}
}
