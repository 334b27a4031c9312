/* Stand-in for the rest of the elmelia ad SDK (not served by any registry): puts a plain
 * placeholder ad on the activity; Back finishes it. */
package com.elmelia.client.android;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class AdDisplayHelper extends AdHelper {
	private final Activity activity;
	private final AdType adType;
	private final String demoType;
	private TextView ad = null;

	public AdDisplayHelper(Activity activity, AdType adType, String demoType) {
		this.activity = activity;
		this.adType = adType;
		this.demoType = demoType;
	}

	@Override
	public void create() {
		ad = new TextView(activity);
		ad.setText(demoType == null ? "Elmelia " + adType + " ad" : "Elmelia " + adType + " ad (" + demoType + ")");
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(Color.rgb(0, 70, 40));
		ad.setGravity(Gravity.CENTER);
		activity.setContentView(ad);
	}

	@Override
	public void start() {
		ad.setVisibility(View.VISIBLE);
	}

	@Override
	public void stop() {
		VDOLogger.logger.debug(this, "stopped");
	}

	@Override
	public void destroy() {
		ad = null;
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) return false;
		activity.finish();
		return true;
	}

	@Override
	public View getAd() {
		return ad;
	}

	@Override
	public AdType getAdType() {
		return adType;
	}

	@Override
	public Dialog createDialog(int id) {
		return null;
	}
}
