/* Stand-in for the Mojiva ad server SDK's AdServerInterstitialView (not served by any registry):
 * show() loads an ad. */
package com.adserver.adview;

import android.content.Context;

public class AdServerInterstitialView extends AdServerViewCore {

	public AdServerInterstitialView(Context context, Integer site, Integer zone) {
		super(context, text(site), text(zone), null);
	}

	public void show() {
		load();
	}
}
