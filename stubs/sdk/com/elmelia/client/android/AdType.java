/* Stand-in for the rest of the elmelia ad SDK (not served by any registry): the kinds of ad. */
package com.elmelia.client.android;

public enum AdType {
	preapp, inapp
}
