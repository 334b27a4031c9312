package com.cyvivik.AndroidCentral.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adserver.adview.AdServerInterstitialView;
import com.adserver.adview.AdServerViewCore;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.obj.Ration;
import com.millennialmedia.android.MMAdView;
import com.cyvivik.AndroidCentral.NNActivity;
import com.cyvivik.AndroidCentral.NNApplication;
import com.cyvivik.AndroidCentral.R;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

/**
 * Shows full-screen interstitial ads from the network that the AdWhirl config picks, limited by a
 * minimum interval and a show chance that rises over time.
 */
public class VideoAd {
	final static public String MILLENNIAL_KEY = "Millennial_IS";
	final static public String MOJIVA_KEY = "Mojiva_IS";
	private final static String VIDEO_AD_TIMEOUT_KEY = "video_ad_timeout_key";
	private final static String VIDEO_AD_PERCENT_KEY = "video_ad_percent_key";
	private final static String VIDEO_AD_MAX_PERCENT_KEY = "video_ad_max_percent_key";
	private final static String VIDEO_AD_LAST_SHOWN_KEY = "video_ad_last_shown_key";
	/**
	 * Each check raises the show chance by this much, up to the max percent.
	 */
	private final static int PERCENT_INCREMENT = 20; //%
	/**
	 * 10 minutes.
	 */
	final static public int DEFAULT_TIMEOUT = 10*60*1000; //millisconds
	final static public long DEFAULT_MAX_PERCENT = 80L;			// 80%

	private NNActivity mActivity = null;
	private MMAdView mMillennialAd;
	AdServerInterstitialView mMojivaAd;
	private static AdWhirlManager mMgr = null;

	// Static variable for all the millennial id's.  These are parsed from the adwhirl interface pointers.
	private static String mMillennialID = "";
	private static int mMojivaSite = 0;
	private static int mMojivaZone = 0;
	private ViewGroup mMainView;

	private static boolean mInit = false;

	/**
	 * Needs a view with id reader_view in the activity's layout; the ad view is added to it.
	 */
	public VideoAd(NNActivity activity) {
		// establish the synchronization on the class level so we won't have any issues accessing the static variables.
		synchronized (VideoAd.class) {
			mActivity = activity;
			// Uses whatever Millennial id parseIDs has stored so far. An instance made before init
			// ends gets the empty id.
			mMillennialAd = new MMAdView(mActivity, mMillennialID, "MMFullScreenAdTransition", -1);
			mMillennialAd.setId(200);
			
			// Set the location of this device.		
			Location loc = NNApplication.getLocation();
			if (loc != null) {
				mMillennialAd.updateUserLocation(loc);
			}
			
			// Get the main view for this activity (one per).
			mMainView = (ViewGroup)mActivity.findViewById(R.id.reader_view);

			// Create the listener for the ads.
			MMAdView.MMAdListener listener = new MMAdView.MMAdListener() {
				@Override
				public void MMAdFailed(MMAdView adview) {
					Log.i("VideoAd.MMAdFailed", adview.toString());
				}

				@Override
				public void MMAdReturned(MMAdView adview) {
					Log.i("VideoAd.MMAdReturned", adview.toString());
				}

				@Override
				public void MMAdClickedToNewBrowser(MMAdView adview) {
					Log.i("VideoAd.MMAdClickedToNewBrowser", adview.toString());
				}

				@Override
				public void MMAdClickedToOverlay(MMAdView adview) {
					Log.i("VideoAd.MMAdOverlayLaunched", adview.toString());

				}

				@Override
				public void MMAdOverlayLaunched(MMAdView adview) {
					Log.i("VideoAd.MMAdOverlayLaunched", adview.toString());

				}

				@Override
				public void MMAdRequestIsCaching(MMAdView adview) {
					Log.i("VideoAd.MMAdRequestIsCaching", adview.toString());

				}
			};
			mMillennialAd.setListener(listener);
			
			// Add the ad to the view group I specify.  The layout is irrelavent, because the MMAdview is in full screen mode.
			mMainView.addView(mMillennialAd, new RelativeLayout.LayoutParams(0,0));
		}
	}

	// Static runnable to init the class on a thread.
	static private Runnable mInitializer = new Runnable() {

		@Override
		public void run() {
			synchronized(VideoAd.class) {
				mMgr = new AdWhirlManager(new WeakReference<Context>(NNApplication.mInstance), 
						NNApplication.mInstance.getResources().getString(R.string.adwhirl_interstitial_id));
				mMgr.fetchConfig();
				mMgr.getLocation();	// Pre-set the location.
				parseIDs();
				mInit = true;
			}
		}
		
	};	
	
	// Static init method.  Call it right after the application starts running; it starts the initializer thread.
	public static void init() {
		try {
			new Thread(mInitializer).start();
		} catch (Exception ex) {
			Log.e("VideoAd.init", "Problem calling initilizer thread");	
		}
	}
	
	// Get and set the timeout for the ads between ads.  Default is DEFAULT_TIMEOUT in millisec.
	public static void setTimeout(long timeout) {
		SharedPreferences prefs = NNApplication.mInstance.getSharedPreferences(Settings.getPrefsString(), Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(VIDEO_AD_TIMEOUT_KEY, timeout);
		editor.commit();		
	}

	// Get and set the timeout for the ads between ads.  
	public static long getTimeout() {
		SharedPreferences prefs = NNApplication.mInstance.getSharedPreferences(Settings.getPrefsString(), Context.MODE_PRIVATE);		
		return prefs.getLong(VIDEO_AD_TIMEOUT_KEY, DEFAULT_TIMEOUT);
	}


	public static void setMaxPercent(long percent) {
		SharedPreferences prefs = NNApplication.mInstance.getSharedPreferences(Settings.getPrefsString(), Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(VIDEO_AD_MAX_PERCENT_KEY, percent);
		editor.commit();		
	}
	
	public static long getMaxPercent() {
		SharedPreferences prefs = NNApplication.mInstance.getSharedPreferences(Settings.getPrefsString(), Context.MODE_PRIVATE);		
		return prefs.getLong(VIDEO_AD_MAX_PERCENT_KEY, DEFAULT_MAX_PERCENT);
	}

	// Get and set the ad percent so we cap the number shown to the user.   
	public static void setPercent(long percent) {
		SharedPreferences prefs = NNApplication.mInstance.getSharedPreferences(Settings.getPrefsString(), Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(VIDEO_AD_PERCENT_KEY, percent);
		editor.commit();		
	}
	
	// Get and set the ad percent so we cap the number shown to the user.   
	public static long getPercent() {
		SharedPreferences prefs = NNApplication.mInstance.getSharedPreferences(Settings.getPrefsString(), Context.MODE_PRIVATE);		
		return prefs.getLong(VIDEO_AD_PERCENT_KEY, 0);
	}	

	// Public method to show the ad.
	public void showAd() {		
		// If the manager is initialized and the time is up, we can show the ad.
		if (mInit && checkAdTime() && checkAdPercent()) {
			mMgr.resetRollover();		// Reset the rollover counter to establish the primary ad.
			// The time is recorded even if no ration or network is available, so a failed attempt
			// still starts a new interval.
			setLastShown(System.currentTimeMillis());	// Set the last ad time.  Only one ad per timeout.
			showAdInternal(false);
		}
		
	}
	
	// Reads the network ids from the adwhirl rations.
	private static void parseIDs() {
		List<Ration> list = mMgr.getRationList();
	
		// if not null parse the list
		if (list != null) {
			Ration r;
			// iterate thru the active rations
			Iterator<Ration> i = list.listIterator();
			while (i.hasNext()) {
				r = i.next();

				// The id is the last field of a key split on "|;|". A key with no separator is
				// used whole.
				String[] tmp = r.key.split("\\|;\\|");
				String id = tmp[tmp.length-1];
				// set the assoc network's Site Id for init
				if (r.nid.equals(MILLENNIAL_KEY)) {
					mMillennialID = id;
				} else if (r.nid.equals(MOJIVA_KEY)) {
					try {
						// Mojiva ids must be "site,zone". If it is missing a part or a number
						// won't parse, the fixed defaults below are used.
						tmp = id.split(",");
						mMojivaSite = Integer.parseInt(tmp[0]);
						mMojivaZone = Integer.parseInt(tmp[1]);
					} catch (Exception ex) {
						Log.e("VideoAd.parseIDs", "error parsing id string: " + r.key);
						// Set the defaults.
						mMojivaSite = 19922;
						mMojivaZone = 25174;
					}	
				}
			}
		}
	}
	
	private void showAdInternal(boolean rollover) {
		Ration r;
		if (!rollover) {
			r = mMgr.getRation();
		} else {
			r = mMgr.getRollover();
		}
		// An unknown network or a null ration shows nothing. The rollover path is never taken from
		// showAd.
		if (r != null) {
			if (r.nid.equals(MILLENNIAL_KEY)) {
				// Launch the ad.  MM call back listeners will assume things from here.
				mMillennialAd.callForAd();
			} else if (r.nid.equals(MOJIVA_KEY)) {
				showMojiva();
			}
		}
			
	}
	
	// Logic to make sure we don't show the ad every time the user hits the topic this is done with a timer.
	private boolean checkAdTime() {
		boolean retVal = false;
						
		// Get the current time.
		long time = System.currentTimeMillis();
		// Get the difference in time.
		long timeDelta = time - getLastShown();
 
		// See if time delta is greater than the timeout specified
		if (timeDelta > getTimeout()) {
			retVal = true;
		}
		return retVal;
	}
	
	private static void setLastShown(long lastShown) {
		SharedPreferences prefs = NNApplication.mInstance.getSharedPreferences(Settings.getPrefsString(), Context.MODE_PRIVATE);		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(VIDEO_AD_LAST_SHOWN_KEY, lastShown);
		editor.commit();		
	}
	
	private static long getLastShown() {
		SharedPreferences prefs = NNApplication.mInstance.getSharedPreferences(Settings.getPrefsString(), Context.MODE_PRIVATE);		
		return prefs.getLong(VIDEO_AD_LAST_SHOWN_KEY, 0);
	}
	
	/**
	 * Returns true with a chance of cur percent, using the value read before this call raises it.
	 * From 0 with the default max of 80, the chances run 0, 20, 40, 60, 80, then stay at 80.
	 */
	private boolean checkAdPercent() {
		boolean retVal = true;
		long percent = getMaxPercent();
		long cur = getPercent();
		// A whole number from 0 to 99, so a cur of 100 or more always passes.
		long test = (long) (Math.random() * (100.0));
		retVal = test < cur;
		
		// Increment cur by PERCENT_INCREMENT and see if it enough to hit the limit.
		if (cur < percent) {
			cur += PERCENT_INCREMENT;
			// See if we hit the limit
			if (cur > percent) {
				cur = percent;
			}
			setPercent(cur);
		}
		
		return retVal;
	}
	
	private void showIvdopia() {

	}

	private void showMojiva() {
		mActivity.getResources().getDisplayMetrics();
		mMojivaAd = new AdServerInterstitialView(mActivity, mMojivaSite, mMojivaZone);
		// Asks for at least 300 by 250.
		mMojivaAd.setMinSizeX(300);
		mMojivaAd.setMinSizeY(250);
		mMojivaAd.setOnAdDownload(new AdServerViewCore.OnAdDownload() {
			
			@Override
			public void error(String error) {
				Log.i("Mojiva callback", "error");
			}
			
			@Override
			public void end() {
				Log.i("Mojiva callback", "end");
			}
			
			@Override
			public void begin() {
				Log.i("Mojiva callback", "begin");
			}
		});
		mMojivaAd.show();
	}
}
