/*
 * Builds an AdServerView banner through the MyMojivaAdServerView subclass, passing a long
 * positional list of size, reload, site, zone, keyword and location values assembled from the
 * SmartContext. The adapter is also the view's click listener, and each click is reported to the
 * base class with the stored SmartContext. The view gets a fixed id and layout height before being
 * wrapped.
 */
package com.belsanor.networks;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.adserver.adview.AdServerView;
import com.adserver.adview.AdServerViewCore;
import com.belsanor.SmartContext;

import java.util.Hashtable;

public final class MojivaAdapter extends NetworkAdapter implements AdServerViewCore.OnAdClickListener {
	private SmartContext smartContext = null;

	@Override
	protected final boolean isSdkAvailable() {
		try {
			Class.forName("com.adserver.adview.AdServerView");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public final WrappedAdView createAdView(Activity activity, Context context, AttributeSet attrs, SmartContext smartContext) {
		this.smartContext = smartContext;

		// When both are given the Activity wins, so the passed Context is used only when activity
		// is null.
		if (activity != null) context = activity;
		Integer minWidth = 300;
		Integer minHeight = 50;
		Integer maxWidth = 320;
		Integer maxHeight = 53;
		boolean fullscreen = false; //BANNER
		Long autoReload_ms = 30000L; // milliseconds between periodic reloads
		Integer refreshMode = 1;
		// apikey format: site~zone
		String apikey = smartContext.getNetworkApikey();
		// parts[1] is read unconditionally, so a key without "~" throws
		// ArrayIndexOutOfBoundsException; "s~z" gives site s and zone z.
		String[] parts = apikey.split("~");
		String site = parts[0];
		String zone = parts[1];
		String keywords=null;
		if(smartContext.hasKeywords()){
			String[] kwords = smartContext.getKeywords();
			// Trims each keyword and joins with commas, so {" a","b "} becomes "a,b"; the first
			// keyword is read without a length check, so hasKeywords must imply a non-empty array.
			StringBuilder str = new StringBuilder(smartContext.getKeywords()[0].trim());
			for (int i = 1; i < kwords.length; i++)
				str.append(',').append(kwords[i].trim());
			keywords = str.toString();
		}
		Integer ageRange = 3;
		String appName = "DemoApp";
		String category = "campaign";
		String ipAddress = "1.1.1.1";
		Integer adType = 2;
		
		Integer over18 = 3;
		String latitude = null;
		String longitude = null;
		// Latitude and longitude stay null unless a location is present, and are turned into
		// strings with String.valueOf.
		if(smartContext.hasLocation()){
			latitude = String.valueOf(smartContext.getLocation().getLatitude());
			longitude = String.valueOf(smartContext.getLocation().getLongitude());
		}
		Boolean isTestMode = false;
		Integer coppa = null;
		String countryCode = null;
		String marketName = null;
		Boolean enableAutoLocation = null;
		String zip = null;
		String userId = null;
		String company = null;
		String url = null;
		String microsite = null;
		Integer devid = null;
		String ims = null;
		String msisdn = null;
		Hashtable<String, String> extraValues = null;
		int defaultDrawableId = android.R.drawable.btn_default;
		AdServerView adServerView = new MyMojivaAdServerView(context, minWidth, minHeight, maxWidth, maxHeight, fullscreen, this, defaultDrawableId, autoReload_ms, refreshMode,
				appName, category,
				adType,
				site,
				zone,
				ipAddress,
				keywords,
				ageRange,
				over18,
				latitude, longitude,
				microsite, devid,
				isTestMode, 
				coppa,
				countryCode,
				marketName,
				enableAutoLocation,
				zip, userId, company,url,
				ims,
				msisdn,
				extraValues
				);
		adServerView.setId(1);
		// Width fills the parent; the height of 50 matches minHeight and is in pixels, the unit
		// ViewGroup.LayoutParams takes.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				50
				);
		adServerView.setLayoutParams(lp);
		return new StdWrappedAdView(adServerView);
	}
	/**
	 * Adds nothing to AdServerView: its constructor forwards every argument, in the same order, to
	 * the superclass.
	 */
	public final class MyMojivaAdServerView extends AdServerView{
		public MyMojivaAdServerView(Context context, Integer minWidth,
				Integer minHeight, Integer maxWidth, Integer maxHeight,
				boolean fullScreen, AdServerViewCore.OnAdClickListener adListener,
				int defaultDrawableId, Long autoReloadTimeMs,
				Integer adRefreshOff, String appName, String appCategory,
				Integer type, String site, String zone, String ip,
				String keywords, Integer dob, Integer gender, String zipCode,
				String intersection, String microsite, Integer devid,
				Boolean markForMinor, Integer coppa, String code2,
				String marketName, Boolean locationEnabled, String zip,
				String userId, String company, String url, String ims,
				String msisdn,
				Hashtable<String, String> extravalues) {
			super(context, minWidth, minHeight, maxWidth, maxHeight, fullScreen,
					adListener, defaultDrawableId, autoReloadTimeMs, adRefreshOff,
					appName, appCategory, type, site, zone, ip, keywords, dob,
					gender, zipCode, intersection, microsite, devid, markForMinor,
					coppa, code2, marketName, locationEnabled, zip, userId,
					company, url, ims, msisdn, extravalues);
		}
		
	}
	/**
	 * The clicked URL is not used; every click is reported only as an ad click.
	 */
	@Override
	public void click(String url) {
		onAdClicked(smartContext);
	}
}
