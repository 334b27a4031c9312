/* Stand-in for AdWhirl's AdWhirlAdapter (not served by any registry): keeps the AdSense settings
 * that the app gives. */
package com.adwhirl.adapters;

public class AdWhirlAdapter {
	private static String googleAdSenseCompanyName;
	private static String googleAdSenseAppName;
	private static String googleAdSenseExpandDirection;

	public static void setGoogleAdSenseCompanyName(String name) {
		googleAdSenseCompanyName = name;
	}

	public static void setGoogleAdSenseAppName(String name) {
		googleAdSenseAppName = name;
	}

	public static void setGoogleAdSenseExpandDirection(String direction) {
		googleAdSenseExpandDirection = direction;
	}
}
