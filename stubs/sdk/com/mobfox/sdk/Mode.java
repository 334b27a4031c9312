/* Stand-in for the MobFox SDK's Mode (not served by any registry). */
package com.mobfox.sdk;

public enum Mode {
	LIVE, TEST
}
