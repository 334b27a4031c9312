/*
 * Creates an MMAdView, fills its meta values from the SmartContext's demographic fields, and
 * forwards its listener events to the NetworkAdapter callbacks. Both click events report a click,
 * MMAdFailed reports a failed load and MMAdReturned a received ad; overlay and caching events are
 * ignored.
 */
package com.belsanor.networks;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.millennialmedia.android.MMAdView;
import com.belsanor.SmartContext;
import com.belsanor.util.LogUtil;

import java.util.Hashtable;
import java.util.Random;

public final class MillennialAdapter extends NetworkAdapter implements MMAdView.MMAdListener {

	private SmartContext smartContext = null;

	@Override
	protected final boolean isSdkAvailable() {
		try {
			Class.forName("com.millennialmedia.android.MMAdView");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public final WrappedAdView createAdView(Activity activity, Context context, AttributeSet attrs, SmartContext smartContext) {
		LogUtil.debug(LogUtil.LOGTAG, getClass(), "createAdView", "init with " + attrs.toString());
		this.smartContext = smartContext;
		smartContext.getNetworkApikey();

		MMAdView mmAdView = null;
		// Without an Activity the view is configured from the caller's AttributeSet; otherwise it
		// is built from the Activity and the literal arguments below.
		if (activity == null) {
			LogUtil.debug(LogUtil.LOGTAG, getClass(), "createAdView", "creating adview from millennial with deprecated constructor");
			mmAdView = new MMAdView(context, attrs);
		} else {
			mmAdView = new MMAdView(activity, "YOUR_MILLENNIAL_APID", "MMBannerAdTop",
					60);
		}

		// A new random id is drawn on every call, so views created by this adapter are unlikely to
		// share an id.
		int viewId = Math.abs(new Random().nextInt());
		LogUtil.debug(LogUtil.LOGTAG, getClass(), "createAdView", "creating adview from millennial setId:" + viewId);
		mmAdView.setId(viewId);
		mmAdView.setListener(this);
		Hashtable<String, String> metaData = new Hashtable<String, String>();

		if (smartContext.hasAge())
			metaData.put("age", smartContext.getAge());

		// Gender is always present in the map, falling back to "unknown" when the context has
		// none.
		if (smartContext.hasGender())
			metaData.put("gender", smartContext.getGender());
		else
			metaData.put("gender", "unknown");

		if (smartContext.hasIncome())
			metaData.put("income", smartContext.getIncome());

		if (smartContext.hasZipcode())
			metaData.put("zip", smartContext.getZipcode());

		if (smartContext.hasMarital())
			metaData.put("marital", smartContext.getMarital());

		if (smartContext.hasEthnicity())
			metaData.put("ethnicity", smartContext.getEthnicity());

		if (smartContext.hasSexualOrientation())
			metaData.put("orientation", smartContext.getSexualOrientation());

		if (smartContext.hasKeywords()) {
			String[] kwords = smartContext.getKeywords();
			// Joins keywords with commas, so {"a","b","c"} becomes "a,b,c"; kwords[0] is read
			// without a length check, so hasKeywords must imply a non-empty array.
			StringBuilder str = new StringBuilder(kwords[0]);
			for (int i = 1; i < kwords.length; i++)
				str.append(',').append(kwords[i]);
			metaData.put("keywords", str.toString());
		}
		if (smartContext.hasPoliticalOrientation())
			metaData.put("politics", smartContext.getPoliticalOrientation());

		if (smartContext.hasEducation())
			metaData.put("education", smartContext.getEducation());
		mmAdView.setMetaValues(metaData);
		// Location is not part of the meta map and goes to the view separately, after the meta
		// values are set.
		if (smartContext.hasLocation())
			mmAdView.updateUserLocation(smartContext.getLocation());
		return new StdWrappedAdView(mmAdView);
	}

	@Override
	public void MMAdClickedToNewBrowser(MMAdView arg0) {
		onAdClicked(smartContext);
	}

	@Override
	public void MMAdClickedToOverlay(MMAdView arg0) {
		onAdClicked(smartContext);
	}

	@Override
	public void MMAdFailed(MMAdView arg0) {
		onAdFailedToLoad(smartContext);
	}

	@Override
	public void MMAdOverlayLaunched(MMAdView arg0) {}

	@Override
	public void MMAdRequestIsCaching(MMAdView arg0) {}

	@Override
	public void MMAdReturned(MMAdView arg0) {
		onAdReceived(smartContext);
	}

}
