/* Stand-in for the Mojiva ad server SDK's AdServerView (not served by any registry): update()
 * loads an ad. */
package com.adserver.adview;

import android.content.Context;

import java.util.Hashtable;

public class AdServerView extends AdServerViewCore {

	public AdServerView(Context context, Integer site, Integer zone) {
		super(context, text(site), text(zone), null);
	}

	public AdServerView(Context context, Integer minWidth, Integer minHeight, Integer maxWidth,
			Integer maxHeight, boolean fullScreen, OnAdClickListener adListener, int defaultDrawableId,
			Long autoReloadTimeMs, Integer adRefreshOff, String appName, String appCategory,
			Integer type, String site, String zone, String ip, String keywords, Integer dob,
			Integer gender, String zipCode, String intersection, String microsite, Integer devid,
			Boolean markForMinor, Integer coppa, String code2, String marketName,
			Boolean locationEnabled, String zip, String userId, String company, String url,
			String ims, String msisdn, Hashtable<String, String> extravalues) {
		super(context, site, zone, adListener);
		setMinSizeX(minWidth);
		setMinSizeY(minHeight);
		setMaxSizeX(maxWidth);
		setMaxSizeY(maxHeight);
		setDefaultImage(defaultDrawableId);
		setAdsType(type);
	}

	public void update() {
		load();
	}
}
