/* Stand-in for the Smaato SDK's SOMABanner (not served by any registry): a layout view showing the
 * network's name; fetching an ad shows the ad id, or that no ad came. */
package com.smaato.SOMA;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class SOMABanner extends TextView {
	private String pubID;
	private String adID;
	private double latitude, longitude;
	private int nextAdSeconds;
	private boolean autoRefresh;

	public SOMABanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Smaato");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0, 130, 60));
		setGravity(Gravity.CENTER);
	}

	public void setPubID(String pubID) { this.pubID = pubID; }
	public void setAdID(String adID) { this.adID = adID; }
	public void setLocation(double latitude, double longitude) { this.latitude = latitude; this.longitude = longitude; }
	public void nextAd(int seconds) { this.nextAdSeconds = seconds; }
	public void setAutoRefresh(boolean autoRefresh) { this.autoRefresh = autoRefresh; }

	/**
	 * Unlike the real SDK, nothing is fetched; only the text changes.
	 */
	public void fetchDrawableOnThread() {
		post(new Runnable() {
			public void run() {
				boolean none = pubID == null || pubID.isEmpty() || pubID.equals("0");
				setText(none ? "Smaato: no ad" : "Smaato ad " + adID);
			}
		});
	}
}
