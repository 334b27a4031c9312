/* Stand-in for the Google AdMob SDK's AdRequest (not served by any registry): the targeting of one
 * request. */
package com.google.ads;

import android.location.Location;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
	public enum Gender { MALE, FEMALE }

	public enum ErrorCode { NO_FILL, INVALID_REQUEST }

	private final Set<String> keywords = new HashSet<String>();
	private String birthday;
	private Gender gender;
	private Location location;

	public AdRequest addKeyword(String keyword) {
		keywords.add(keyword);
		return this;
	}

	public AdRequest setBirthday(String birthday) {
		this.birthday = birthday;
		return this;
	}

	public AdRequest setGender(Gender gender) {
		this.gender = gender;
		return this;
	}

	public AdRequest setLocation(Location location) {
		this.location = location;
		return this;
	}
}
