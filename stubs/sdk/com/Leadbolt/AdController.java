/* Stand-in for the LeadBolt SDK's AdController (not served by any registry): loadAd() docks a plain
 * view with the network's name at the bottom of the activity; destroyAd() removes it. */
package com.Leadbolt;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdController {
	private final Activity activity;
	private final String sectionId;
	private int dockingMargin = 0;
	private TextView adView;

	public AdController(Activity activity, String sectionId) {
		this.activity = activity;
		this.sectionId = sectionId;
	}

	public void setAdditionalDockingMargin(int margin) {
		dockingMargin = margin;
	}

	public void loadAd() {
		if (sectionId == null || sectionId.isEmpty() || sectionId.equals("0") || adView != null) return;
		adView = new TextView(activity);
		adView.setText("LeadBolt");
		adView.setTextColor(Color.WHITE);
		adView.setBackgroundColor(Color.rgb(40, 40, 40));
		adView.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		params.bottomMargin = dockingMargin;
		activity.addContentView(adView, params);
	}

	public void destroyAd() {
		if (adView != null && adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
		adView = null;
	}
}
