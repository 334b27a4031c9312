/* Stand-in for the MdotM SDK's MdotMManager (not served by any registry): keeps the publisher id
 * and the mediation layer's name and version. */
package com.mdotm.android.ads;

public class MdotMManager {
	static String publisherId;
	private static String mediationLayerName;
	private static int mediationLayerVersion;

	public static void setPublisherId(String id) { publisherId = id; }
	public static void setMediationLayerName(String name) { mediationLayerName = name; }
	public static void setMediationLayerVersion(int version) { mediationLayerVersion = version; }
}
