/* Stand-in for the Greystripe SDK's BannerListener (not served by any registry). */
package com.greystripe.android.sdk;

public interface BannerListener {
	void onReceivedAd(BannerView view);
	void onFailedToReceiveAd(BannerView view);
}
