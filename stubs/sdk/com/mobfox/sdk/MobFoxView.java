/* Stand-in for the MobFox SDK's MobFoxView (not served by any registry): a plain view showing the
 * network's name; resume() loads an ad and tells the banner listener whether one came. */
package com.mobfox.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class MobFoxView extends TextView {
	private final String publisherId;
	private final Mode mode;
	private BannerListener listener;
	private boolean paused = true;

	public MobFoxView(Context context, String publisherId, Mode mode, boolean includeLocation, boolean animation) {
		super(context);
		this.publisherId = publisherId;
		this.mode = mode;
		setText("MobFox");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(200, 80, 0));
		setGravity(Gravity.CENTER);
	}

	public void setBannerListener(BannerListener listener) {
		this.listener = listener;
	}

	public void pause() {
		paused = true;
	}

	/**
	 * Unlike the real SDK, no request is made: a null, empty or "0" id gives noAdFound.
	 */
	public void resume() {
		paused = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (paused || listener == null) return;
				if (publisherId == null || publisherId.isEmpty() || publisherId.equals("0")) listener.noAdFound();
				else listener.bannerLoadSucceeded();
			}
		});
	}
}
