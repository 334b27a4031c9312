/* Stand-in for the inneractive SDK's InnerActiveAdView (not served by any registry): a layout view
 * showing the network's name and the content name set on the manager. */
package com.innerActive.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class InnerActiveAdView extends TextView {
	private int refreshInterval;

	public InnerActiveAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("inneractive");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(120, 0, 120));
		setGravity(Gravity.CENTER);
	}

	public void setRefreshInterval(int seconds) {
		refreshInterval = seconds;
		setText(InnerActiveAdManager.contentName == null ? "inneractive" : "inneractive: " + InnerActiveAdManager.contentName);
	}
}
