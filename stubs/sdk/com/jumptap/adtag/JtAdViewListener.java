/* Stand-in for the JumpTap SDK's JtAdViewListener (not served by any registry). */
package com.jumptap.adtag;

public interface JtAdViewListener {
	void onNewAd(JtAdView view, int widgetId, String responseContent);
	void onNoAdFound(JtAdView view, int widgetId);
	void onAdError(JtAdView view, int widgetId, int errorCode);
	void onFocusChange(JtAdView view, int widgetId, boolean hasFocus);
	void onInterstitialDismissed(JtAdView view, int widgetId);
}
