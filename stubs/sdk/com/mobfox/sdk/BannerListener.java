/* Stand-in for the MobFox SDK's BannerListener (not served by any registry). */
package com.mobfox.sdk;

public interface BannerListener {
	void bannerLoadSucceeded();
	void bannerLoadFailed(RequestException cause);
	void noAdFound();
}
