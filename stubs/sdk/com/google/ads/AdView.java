/* Stand-in for the Google AdMob SDK's AdView (not served by any registry): a plain view showing the
 * network's name; loadAd() tells the listener whether an ad came for its ad unit id. */
package com.google.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	private static final String NS = "http://schemas.android.com/apk/lib/com.google.ads";

	private final String adUnitId;
	private final AdSize adSize;
	private AdListener listener;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		this.adUnitId = adUnitId;
		init();
	}

	/** Reads adUnitId and adSize from the attributes themselves, as the SDK does. */
	public AdView(Context context, AttributeSet attrs) {
		super(context);
		this.adUnitId = attrs.getAttributeValue(NS, "adUnitId");
		this.adSize = attrs.getAttributeIntValue(NS, "adSize", 0) == 1 ? AdSize.BANNER : null;
		init();
	}

	private void init() {
		setText("AdMob");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(30, 60, 200));
		setGravity(Gravity.CENTER);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) listener.onLeaveApplication(AdView.this);
			}
		});
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null) return;
				if (adUnitId == null || adUnitId.isEmpty() || adUnitId.equals("0") || adSize == null)
					listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.INVALID_REQUEST);
				else listener.onReceiveAd(AdView.this);
			}
		});
	}
}
