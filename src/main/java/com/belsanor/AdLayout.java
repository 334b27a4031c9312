package com.belsanor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.belsanor.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class represents the Ad view which should be displayed in the Layout.
 * 
 * An AdLayout automatically refreshes itself in an interval of 20 seconds.
 */
public final class AdLayout extends FrameLayout {

	/**
	 * Please use this API key if you want to test your application.
	 */
	public static String testApiKey = null;
	/**
	 * The Manager implements the Design Pattern 'Singleton'.
	 */
	private final AdServerManager manager;
	
	/**
	 * The listener object that listens to AdServerManager events. It acts like a 'proxy' between the AdServerManager and the listener (see var 'listener').
	 */
	private final MyAdServerManagerListener adServerManagerListener = new MyAdServerManagerListener();
			
	/**
	 * Listeners can be used to react to special ad-net events.
	 * 
	 * {@link BelsaNorListener}
	 */
	private BelsaNorListener listener = null;
	
	/**
	 * A timer which refreshes the Ad view in fixed intervals.
	 */
	private Timer requestTimer;
	
	/**
	 * Time in milliseconds between the automatic refresh events.
	 * 
	 * Current time is 20 seconds.
	 */
	private final long refreshFrequency;
	
	private String apikey;

	/**
	 * Reads the API key from manifest meta-data. A key containing "sense" in any case counts as a
	 * sample key and is replaced by testApiKey. With no testApiKey set, construction fails.
	 */
	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);				
		
		try {
			String pkgName = context.getPackageName();
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
			apikey = info.metaData.getString("com.sensenetworks.apikey");
			if (apikey != null && apikey.toLowerCase().indexOf("sense") > -1) {

				LogUtil.debug(getClass(), "Constructor", "got a sample key as my key");
				
				if (testApiKey == null) 
					throw new Exception("NO API KEY");
				else
					apikey = AdLayout.testApiKey;
			}				
		} catch (Exception e) {
			// Every failure above lands here, including a manifest without meta-data, where
			// info.metaData is null.
			throw new RuntimeException("com.sensenetworks.apikey not found in the AndroidManifest.xml.\nPlease define your API key in the AndroidManifest.xml file!");
		}

		// Only reached with null when meta-data exists but lacks the key. The layout then has no
		// manager and never shows ads.
		if (apikey == null) {
			manager = null;
			LogUtil.error(getClass(), "Constructor", "com.sensenetworks.apikey not found in the AndroidManifest.xml.\nPlease define your API key in the AndroidManifest.xml file!");
		} else {
			manager = AdServerManager.getInstance(context, apikey);			
		}
		// Shows the manager's current ad, possibly the one read from cache, right away instead of
		// waiting for the first refresh.
		final AdItem adItem = manager != null ? manager.getAdItem() : null;
		if (adItem != null) {
			publishAdItem(adItem);
		}
		// 20 s between refreshes. The first refresh also waits one full period.
		refreshFrequency = 20000L;
	}
	
	/**
	 * The Activity used for this view.
	 * 
	 * @param activity
	 */
	public AdLayout(Activity activity) {
		this(activity, null);
	}
	
	/**
	 * Sets the listener which should get informed about specific ad view events.
	 * 
	 * @param listener listener which should be informed about the ad view events
	 */
	public final void setListener(BelsaNorListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected final void onWindowVisibilityChanged(int visibility) {
		switch (visibility) {
			// Registering drops any other layout's listener in the manager, so only the most
			// recently visible layout receives ads.
			case View.VISIBLE :				
				if (manager != null)
					manager.addListener(adServerManagerListener);							
				// A new timer thread is made each time the window becomes visible. The
				// GONE/INVISIBLE branch cancels it. The task runs on the timer thread, and refresh
				// starts its own worker thread.
				requestTimer = new Timer("AdRequestThread");
				requestTimer.schedule(new TimerTask() {
					public void run() {
						if (manager != null)
							manager.refresh(getContext());
					}
				}, refreshFrequency, refreshFrequency);
				break;
			case View.GONE :
			case View.INVISIBLE :
				if (manager != null)
					manager.removeListener(adServerManagerListener);
				if (requestTimer != null) {
					requestTimer.purge();
					// purge only drops cancelled tasks. cancel stops the timer thread once any
					// running task finishes.
					requestTimer.cancel();
					requestTimer = null;
				}
				break;
		}
		super.onWindowVisibilityChanged(visibility);
	}
	
	/**
	 * Called from the constructor and from the manager's handler. Replaces the single child with
	 * the new ad view.
	 */
	private final synchronized void publishAdItem(AdItem adItem) {
		if (adItem != null) { // just to be sure
			View adView = adItem.getView(getContext());
			final String target = adItem.getTarget();
			adView.setOnClickListener(new OnClickListener() {
				public final void onClick(View v) {
					BelsaNorListener l = AdLayout.this.listener;
					if (l != null) 
						l.onAdClicked();
					// starting the browser
	                Uri uri;
	                if (target.startsWith("http://") || target.startsWith("https://"))
	                	uri = Uri.parse(target);
	                else
	                	uri = Uri.parse("http://"+target);
	                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	                intent.addCategory(Intent.CATEGORY_BROWSABLE);

	        		getContext().startActivity(intent);
				}
			});
			removeAllViews();
			addView(adView);
		}
	}

	@Override
	public String toString() {
		return new StringBuilder(getClass().getCanonicalName()).append(" :: ").append(super.toString()).toString();
	}

	@Override
	protected void finalize() throws Throwable {
		// remove the AdLayout from the manager listener
		if (manager != null)
			manager.removeListener(adServerManagerListener);
		// purge the timer
		if (requestTimer != null) {
			requestTimer.purge();
			requestTimer.cancel();
			requestTimer = null;
		}
		super.finalize();
	}

	/**
	 * This is the 'proxy' which will get informed about changes from the AdServerManager.
	 */
	protected final class MyAdServerManagerListener implements AdServerManager.AdServerManagerListener {

		/**
		 * Delivered on the looper thread of the manager's handler.
		 */
		@Override
		public final void onAdItemReceived(AdItem adItem) {
			publishAdItem(adItem);
			BelsaNorListener l = AdLayout.this.listener;
			if (l != null)
				l.onAdReceived();
		}

		@Override
		public final void onAdRequestFailed() {
			BelsaNorListener l = AdLayout.this.listener;
			if (l != null)
				l.onAdRequestFailed();
		}
		
	}
	
	/**
	 * Listeners can be used to react to special ad-net events.
	 */
	public interface BelsaNorListener  {
		
	    /**
	     * The application has called for an ad.
	     * The request failed.
	     */
	    public void onAdRequestFailed();
	    
	    /**
	     * The device received a new ad for display
	     */
	    public void onAdReceived();
	    
	    /**
	     * Called when the user clicked on the ad.
	     */
	    public void onAdClicked();
		
	}
}
