/* Stand-in for the Greystripe SDK's BannerView (not served by any registry): a plain view showing
 * the network's name; refresh() loads an ad for the GSSDK application id. */
package com.greystripe.android.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends TextView {
	private final List<BannerListener> listeners = new ArrayList<BannerListener>();

	public BannerView(Context context) {
		super(context);
		setText("Greystripe");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(90, 90, 90));
		setGravity(Gravity.CENTER);
	}

	public void addListener(BannerListener listener) {
		listeners.add(listener);
	}

	public void refresh() {
		final String id = GSSDK.appId;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (BannerListener l : listeners) {
					if (id == null || id.isEmpty() || id.equals("0")) l.onFailedToReceiveAd(BannerView.this);
					else l.onReceivedAd(BannerView.this);
				}
			}
		});
	}
}
