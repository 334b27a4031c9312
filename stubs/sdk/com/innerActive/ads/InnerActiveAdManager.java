/* Stand-in for the inneractive SDK's InnerActiveAdManager (not served by any registry). */
package com.innerActive.ads;

public class InnerActiveAdManager {
	static String contentName;

	public static void setContentName(String name) {
		contentName = name;
	}
}
