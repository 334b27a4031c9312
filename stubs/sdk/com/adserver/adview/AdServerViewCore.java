/* Stand-in for the Mojiva ad server SDK's AdServerViewCore (not served by any registry): a plain
 * view showing the network's name; loading tells OnAdDownload whether an ad came. */
package com.adserver.adview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdServerViewCore extends TextView {
	public interface OnAdDownload {
		void begin();
		void end();
		void error(String error);
	}

	public interface OnAdClickListener {
		void click(String url);
	}

	private final String site;
	private final String zone;
	private OnAdDownload onAdDownload;
	private Integer adsType;
	private String latitude;
	private String longitude;
	private Integer minSizeX, minSizeY, maxSizeX, maxSizeY;
	private int defaultImage;

	public AdServerViewCore(Context context, String site, String zone, final OnAdClickListener adListener) {
		super(context);
		this.site = site;
		this.zone = zone;
		setText("Mojiva");
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (adListener != null) adListener.click(null);
			}
		});
	}

	public void setOnAdDownload(OnAdDownload onAdDownload) { this.onAdDownload = onAdDownload; }
	public void setAdsType(Integer adsType) { this.adsType = adsType; }
	public void setLatitude(String latitude) { this.latitude = latitude; }
	public void setLongitude(String longitude) { this.longitude = longitude; }
	public void setMinSizeX(Integer minSizeX) { this.minSizeX = minSizeX; }
	public void setMinSizeY(Integer minSizeY) { this.minSizeY = minSizeY; }
	public void setMaxSizeX(Integer maxSizeX) { this.maxSizeX = maxSizeX; }
	public void setMaxSizeY(Integer maxSizeY) { this.maxSizeY = maxSizeY; }
	public void setDefaultImage(int defaultImage) { this.defaultImage = defaultImage; }

	/** Fills the view itself, as the apps make its background transparent. */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0, 90, 160));
		super.onDraw(canvas);
	}

	/** Asks for an ad; OnAdDownload hears of it on the main thread. */
	protected void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (onAdDownload == null) return;
				onAdDownload.begin();
				if (isBlank(site) || isBlank(zone)) onAdDownload.error("No ad for site " + site + ", zone " + zone);
				else onAdDownload.end();
			}
		});
	}

	private static boolean isBlank(String id) {
		return id == null || id.isEmpty() || id.equals("0");
	}

	protected static String text(Integer i) {
		return i == null ? null : i.toString();
	}
}
