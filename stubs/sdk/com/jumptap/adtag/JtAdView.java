/* Stand-in for the JumpTap SDK's JtAdView (not served by any registry): a plain view showing the
 * network's name that loads an ad for its publisher id when it is created. */
package com.jumptap.adtag;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.jumptap.adtag.utils.JtException;

public class JtAdView extends TextView {
	private JtAdViewListener listener;

	public JtAdView(Context context, JtAdWidgetSettings settings) throws JtException {
		super(context);
		if (settings == null) throw new JtException("No widget settings");
		setText("JumpTap");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(100, 60, 20));
		setGravity(Gravity.CENTER);
		final String id = settings.getPublisherId();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null) return;
				if (id == null || id.isEmpty() || id.equals("0")) listener.onNoAdFound(JtAdView.this, getId());
				else listener.onNewAd(JtAdView.this, getId(), "JumpTap ad for " + id);
			}
		});
	}

	public void setAdViewListener(JtAdViewListener listener) {
		this.listener = listener;
	}
}
