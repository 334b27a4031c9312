/* Stand-in for the Millennial Media SDK's MMAdView (not served by any registry): a plain view
 * showing the network's name; callForAd() loads an ad and tells the listener whether one came. */
package com.millennialmedia.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Hashtable;

public class MMAdView extends TextView {
	public interface MMAdListener {
		void MMAdReturned(MMAdView adview);
		void MMAdFailed(MMAdView adview);
		void MMAdClickedToNewBrowser(MMAdView adview);
		void MMAdClickedToOverlay(MMAdView adview);
		void MMAdOverlayLaunched(MMAdView adview);
		void MMAdRequestIsCaching(MMAdView adview);
	}

	private final String apid;
	private MMAdListener listener;
	private Hashtable<String, String> metaValues;
	private Location location;

	public MMAdView(Activity context, String apid, String adType, int refreshInterval) {
		super(context);
		this.apid = apid;
		init();
	}

	public MMAdView(Context context, AttributeSet attrs) {
		super(context);
		this.apid = attrs == null ? null : attrs.getAttributeValue(null, "apid");
		init();
	}

	private void init() {
		setText("Millennial");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0, 110, 110));
		setGravity(Gravity.CENTER);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) listener.MMAdClickedToNewBrowser(MMAdView.this);
			}
		});
	}

	public void setListener(MMAdListener listener) {
		this.listener = listener;
	}

	public void setMetaValues(Hashtable<String, String> metaValues) {
		this.metaValues = metaValues;
	}

	public void updateUserLocation(Location location) {
		this.location = location;
	}

	/**
	 * This stub fetches nothing over the network; it posts a main-thread callback reporting
	 * failure for a null, empty or "0" apid and success otherwise, while the real SDK requests an
	 * ad from its server.
	 */
	public void callForAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null) return;
				if (apid == null || apid.isEmpty() || apid.equals("0")) listener.MMAdFailed(MMAdView.this);
				else listener.MMAdReturned(MMAdView.this);
			}
		});
	}
}
