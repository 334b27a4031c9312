/*
 * Hosts one banner slot that switches among many ad network views, a house ad and a default
 * click-through banner, hiding the rest whenever one is shown. initAd must run first, once the
 * layout's child views exist: it finds the house and default views, sets the AdSense names, adds
 * the AdWhirl layout and shows the default banner. AdWhirl then picks networks through
 * AdWhirlDelegate; each show method initializes its network on first use, calls hideOthers and
 * makes its view visible. Network callbacks post AD_SUCCESS or AD_FAIL to mAdWhirlHandler, which
 * either restarts the rotation timer or rolls over to the next network.
 */
package com.cyvivik.AndroidCentral.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Leadbolt.AdController;
import com.adserver.adview.AdServerView;
import com.adserver.adview.AdServerViewCore;
import com.adwhirl.AdWhirlLayout;
import com.adwhirl.adapters.AdWhirlAdapter;
import com.innerActive.ads.InnerActiveAdManager;
import com.innerActive.ads.InnerActiveAdView;
import com.mobfox.sdk.BannerListener;
import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.Mode;
import com.mobfox.sdk.RequestException;
import com.cyvivik.AndroidCentral.NNActivity;
import com.cyvivik.AndroidCentral.NNApplication;
import com.cyvivik.AndroidCentral.R;
import com.cyvivik.AndroidCentral.ReaderActivity;
import com.belsanor.AdLayout;
import com.belsanor.AswAdLayout;
import com.belsanor.AswAdListener;
import com.smaato.SOMA.SOMABanner;
import com.elmelia.client.android.VDO;
import com.elmelia.client.android.VDOView;

import org.json.JSONObject;

public class AdView extends RelativeLayout  {

	/**
	 * Message codes read by mAdWhirlHandler; any code other than AD_SUCCESS is handled as a
	 * failure.
	 */
	private static final int AD_SUCCESS = 0;
	private static final int AD_FAIL = 1;
	private NNActivity mActivity;
	private AdWhirlLayout mAdWhirlLayout;
	private ImageView mNoticeImageAd;
	private LinearLayout mNoticeIconAd;
	private LinearLayout mDefaultAd;
	private VDOView mVDOAd;
	private AdServerView mMojivaAd;
	private AdServerView mEJamAd;
	private MobFoxView mMobFoxAd;
	private InnerActiveAdView mInneractiveAd;
	private SOMABanner mPubmaticAd;
	private AdController mLeadBoltAd;
	private AswAdLayout mSenseNetAd;
	/**
	 * Set only at the end of initAd, so isInit stays false if any init step throws.
	 */
	private boolean mInit = false;
	private View mLeadBoltBkg;
	private String mLeadBoltID;
	private Settings mSettings = null;
	/**
	 * One flag per network, set by its init method after the first call; later calls skip setup,
	 * so the id given on the first show is used for the rest of the view's life.
	 */
	private boolean mElmeliaInit = false;
	private boolean mMojivaInit = false;
	private boolean mEJamInit = false;
	private boolean mMobFoxInit = false;
	private boolean mInneractiveInit = false;
	private boolean mPubmaticInit = false;
	private boolean mLeadBoltInit = false;
	private boolean mSenseNetInit = false;
	private Context mContext;
	private NoticeAd mNoticeAd = null;
	/**
	 * Raw pixel height given to the LeadBolt background; it stays 0 when initLeadBolt gets no id,
	 * and it feeds the docking margin math.
	 */
	private int mLeadBoltHeight = 0;
	/**
	 * Built once in initMobFox but attached only while MobFox is shown, so its results reach the
	 * handler only during that time.
	 */
	private BannerListener mMobFoxListener;
	private AswAdListener mSenseNetListener;

	/**
	 * Turns SenseNet load results into the same rotation messages the other networks send; clicks
	 * need no action.
	 */
	class SenseListener implements AswAdListener {
		@Override
		public void onAdClicked(int networkId) { }
		
		@Override
		public void onAdFailedToLoad(int networkId) {
			mAdWhirlHandler.sendEmptyMessage(AD_FAIL);
		}
		
		@Override
		public void onAdReceived(int networkId) {
			mAdWhirlHandler.sendEmptyMessage(AD_SUCCESS);
		}
	}
	
    private AdWhirlDelegate mAdWhirlDelegate = new AdWhirlDelegate();
	/**
	 * AdWhirlLayout calls these to choose what the slot shows; the no-argument forms pass a null
	 * id, so each init falls back to its defaults, and showTest ignores its id and shows the
	 * default banner.
	 */
	class AdWhirlDelegate implements AdWhirlLayout.AdWhirlInterface {
    	public void showTest(String idArg) { showDefaultAd(); }
    	@Override
    	public void adWhirlGeneric() { showAdWhirlAd(); }
        public void showAdMarvel() { showAdWhirlAd(); }
        public void showNotice() { showNoticeAd(); }       
        public void showIvdopia() { showIvdopia(null); }
        public void showIvdopia(String idArg) { showIvdopiaAd(idArg); }        
        public void showMojiva() { showMojiva(null); }
        public void showMojiva(String idArg) { showMojivaAd(idArg); }        
        public void showEJam() { showEJam(null); }
        public void showEJam(String idArg) { showEJamAd(idArg); }
        public void showMobFox() { showMobFox(null); }
        public void showMobFox(String idArg) { showMobFoxAd(idArg); }        
        public void showInneractive() { showInneractive(null); }
        public void showInneractive(String idArg) { showInneractiveAd(idArg); }
        public void showPubmatic() { showPubmatic(null); }
        public void showPubmatic(String idArg) { showPubmaticAd(idArg); }
        public void showLeadBolt() { showLeadBolt(null); }
        public void showLeadBolt(String idArg) { showLeadBoltAd(idArg); }
        public void showSenseNet() { showSenseNet(null); }
        public void showSenseNet(String idArg) { showSenseNetAd(idArg); }
    }
	
	//------------------------------------------------------------------------
	// constructors
	public AdView(Context context) {
		// Every constructor keeps the context for the later init calls, which build views from it
		// and in places cast it to Activity.
		super(context);
		mContext = context;
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	//------------------------------------------------------------------------	
	private Handler mAdWhirlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case AD_SUCCESS:
				// A success clears the count of failed networks and schedules the next rotation; a
				// failure shows the AdWhirl layout again and asks it to try the next network at
				// once.
				mAdWhirlLayout.adWhirlManager.resetRollover(); // reset rollover count when an ad successfully shows
				mAdWhirlLayout.rotateThreadedDelayed(); // start the cycle again
				break;
			default:
				showAdWhirlAd();
				mAdWhirlLayout.rollover();
				break;
			}
		}
	};
	
	public void initAd(NNActivity activity) {
		mActivity = activity;

		// These lookups need the children inflated inside this layout; without them the show and
		// hide calls below get null views.
		mNoticeImageAd = (ImageView)findViewById(R.id.notice_image_ad);
		mNoticeIconAd = (LinearLayout)findViewById(R.id.notice_icon_title_ad);
		mDefaultAd = (LinearLayout)findViewById(R.id.default_ad);

		// grab an instance to our singleton
		mSettings = Settings.instance();

		// Order matters: showDefaultAd calls hideOthers, which touches mAdWhirlLayout, so
		// initAdWhirl must run before the first show.
		initDefaultAd();
		initAdSense();
		initAdWhirl();

		showDefaultAd();
		showAdWhirlAd();
		
		mInit = true;
	}

	public boolean isInit() { return mInit; }
	
	/**
	 * Only visible MobFox and Pubmatic views are paused; hidden ones were already stopped by their
	 * hide methods, and views that were never set up are skipped by the init flags.
	 */
	public void pauseAds() {
		if(mMobFoxInit && mMobFoxAd.getVisibility() == View.VISIBLE) mMobFoxAd.pause();
		if(mPubmaticInit && mPubmaticAd.getVisibility() == View.VISIBLE) mPubmaticAd.setAutoRefresh(false);
	}
	
	public void resumeAds() {
		if(mMobFoxInit && mMobFoxAd.getVisibility() == View.VISIBLE) mMobFoxAd.resume();
		if(mPubmaticInit && mPubmaticAd.getVisibility() == View.VISIBLE) mPubmaticAd.setAutoRefresh(true);
	}
	
	protected void initAdWhirl() {
    	DisplayMetrics metrics = new DisplayMetrics();       
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mAdWhirlLayout = new AdWhirlLayout(mActivity, mActivity.getResources().getString(R.string.adwhirl_id));
        mAdWhirlLayout.setAdWhirlInterface(mAdWhirlDelegate);
        // Full screen width and 52 dp turned into pixels; at density 1.5 the height is (int)(52 *
        // 1.5) = 78 px.
        LinearLayout.LayoutParams adWhirlLayoutParams = new LinearLayout.LayoutParams(
                metrics.widthPixels,
                (int)(52 * metrics.density));
        addView(mAdWhirlLayout, adWhirlLayoutParams);
	}

	protected void initDefaultAd() {
    	mDefaultAd.setVisibility(View.VISIBLE);
    	mDefaultAd.setFocusable(true);
    	mDefaultAd.setClickable(true);
		// Makes the fallback banner tappable; a tap opens a fixed web address in a browser through
		// ACTION_VIEW.
		mDefaultAd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent rfIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example"));
				mActivity.startActivity(rfIntent);
			}
		});	
	}

	protected void initAdSense() {
        AdWhirlAdapter.setGoogleAdSenseCompanyName(mContext.getResources().getString(R.string.adsense_company_name));
        AdWhirlAdapter.setGoogleAdSenseAppName(mContext.getResources().getString(R.string.adsense_app_name));
        AdWhirlAdapter.setGoogleAdSenseExpandDirection("BOTTOM");
	}
	
	protected void initIvdopia(String idArg) {
		if(!mElmeliaInit) {
			VDO.initialize(idArg, mContext);
			mVDOAd = new VDOView(mContext);
			// Unqualified LayoutParams here is RelativeLayout.LayoutParams; 320 by 48 are raw
			// pixels and are not scaled by density.
			LayoutParams vvLayoutParams = new LayoutParams(
					320, 48);
			addView(mVDOAd, vvLayoutParams);
			mElmeliaInit = true;
		}
	}

	protected void initMojiva(String idArg) {
		if(!mMojivaInit) {
			int scale = 1;
			// With a null id both parts stay "0", so the view is built with site 0 and zone 0.
			String site = "0", zone = "0";
			if(idArg != null) {
		    	// idArg is expected as "site,zone". A string without a comma throws
		    	// ArrayIndexOutOfBoundsException, and non-numeric parts make valueOf throw
		    	// NumberFormatException.
		    	String[] ids = idArg.split(",");
		    	site = ids[0]; zone = ids[1];
			}
			float density = getResources().getDisplayMetrics().density;
			mMojivaAd = new AdServerView(mContext, Integer.valueOf(site), Integer.valueOf(zone));
			mMojivaAd.setId(1);
			mMojivaAd.setAdsType(3);
			Location loc = NNApplication.getLocation();
			if(loc != null) {
				mMojivaAd.setLatitude("" + loc.getLatitude());
				mMojivaAd.setLongitude("" + loc.getLongitude());
			}
			// Example: at density 1.5, minimum and maximum height are both (int)(50 * 1.5 * 1) = 75
			// px.
			mMojivaAd.setMinSizeY((int)(50 * density * scale));
			mMojivaAd.setMaxSizeY((int)(50 * density * scale));
			mMojivaAd.setMaxSizeX(getResources().getDisplayMetrics().widthPixels);
			mMojivaAd.setDefaultImage(R.drawable.notice_ad_default);
			mMojivaAd.setBackgroundColor(Color.TRANSPARENT);
			mMojivaAd.setOnAdDownload(new AdServerViewCore.OnAdDownload() {
				
				@Override
				public void error(String msg) { mAdWhirlHandler.sendEmptyMessage(AD_FAIL); Log.i("Mojiva callback", "error"); }
				@Override
				public void end() { Log.i("Mojiva callback", "end");  mAdWhirlHandler.sendEmptyMessage(AD_SUCCESS); }
				@Override
				public void begin() { Log.i("Mojiva callback", "begin"); }
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(50 * density * scale));
			params.gravity = Gravity.CENTER;
			mMojivaAd.setLayoutParams(params);
			addView(mMojivaAd);
	   		Log.i("AdView.initMojiva", "\n\n\nsite = " + site + ", zone = " + zone + "\n\n\n");
			mMojivaInit = true;
		}
	}
	
	protected void initEJam(String idArg) {
		if(!mEJamInit) {
			int scale = 1;
			String site = "0", zone = "0";
			if(idArg != null) {
		    	// Same "site,zone" format and failure modes as initMojiva: a string without a
		    	// comma or with non-numeric parts throws.
		    	String[] ids = idArg.split(",");
		    	site = ids[0]; zone = ids[1];
			}
			float density = getResources().getDisplayMetrics().density;
			mEJamAd = new AdServerView(mContext, Integer.valueOf(site), Integer.valueOf(zone));
			mEJamAd.setId(2);
			mEJamAd.setAdsType(3);
			Location loc = NNApplication.getLocation();
			if(loc != null) {
				mEJamAd.setLatitude("" + loc.getLatitude());
				mEJamAd.setLongitude("" + loc.getLongitude());
			}
			mEJamAd.setMinSizeY((int)(50 * density * scale));
			mEJamAd.setMaxSizeY((int)(50 * density * scale));
			mEJamAd.setMaxSizeX(getResources().getDisplayMetrics().widthPixels);
			mEJamAd.setDefaultImage(R.drawable.notice_ad_default);
			mEJamAd.setBackgroundColor(Color.TRANSPARENT);
			mEJamAd.setOnAdDownload(new AdServerViewCore.OnAdDownload() {
				
				@Override
				public void error(String msg) { Log.i("EJam callback", "error"); mAdWhirlHandler.sendEmptyMessage(AD_FAIL); }
				@Override
				public void end() { Log.i("EJam callback", "end"); mAdWhirlHandler.sendEmptyMessage(AD_SUCCESS); }
				@Override
				public void begin() { Log.i("EJam callback", "begin"); }
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(50 * density * scale));
			params.gravity = Gravity.CENTER;
			mEJamAd.setLayoutParams(params);
			addView(mEJamAd);
			// Requests an ad right away at setup; showEJamAd also calls update on every show.
			mEJamAd.update();
			Log.i("AdView.initEJam", "\n\n\nsite = " + site + ", zone = " + zone + "\n\n\n");
			mEJamInit = true;
		}
	}

	protected void initMobFox(String idArg) {
		if(!mMobFoxInit) {
			mMobFoxAd = new MobFoxView(
					mContext, idArg, Mode.LIVE, true, true);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, (int)(50 * Settings.instance().getDensity()));
			mMobFoxAd.setLayoutParams(params);
			addView(mMobFoxAd);
	        mMobFoxListener = new BannerListener() {
				@Override
				public void bannerLoadSucceeded() { mAdWhirlHandler.sendEmptyMessage(AD_SUCCESS); }
				@Override
				public void bannerLoadFailed(RequestException cause) { mAdWhirlHandler.sendEmptyMessage(AD_FAIL); }
				@Override
				public void noAdFound() { mAdWhirlHandler.sendEmptyMessage(AD_FAIL); }
			};
			mMobFoxInit = true;
		}
	}
	
	protected void initInneractive(String idArg) {
		if(!mInneractiveInit) {
			// Uses a view already in the layout instead of building one; the id, when given, is
			// set as a global content name on the manager.
			mInneractiveAd = (InnerActiveAdView) findViewById(R.id.inneractive_ad);
			if(idArg != null) InnerActiveAdManager.setContentName(idArg);
			mInneractiveAd.setRefreshInterval(30); 
			mInneractiveInit = true;		
		}
	}

	protected void initPubmatic(String idArg) {
		if(!mPubmaticInit) {
			mPubmaticAd = (SOMABanner) findViewById(R.id.pubmatic_ad);
			if(idArg != null) {
		    	// Expects "pubId,adId"; a string without a comma throws
		    	// ArrayIndexOutOfBoundsException.
		    	String[] ids = idArg.split(",");
				mPubmaticAd.setPubID(ids[0]);
				mPubmaticAd.setAdID(ids[1]);
			} else {
				mPubmaticAd.setPubID("YOUR_PUB_ID") ;
				mPubmaticAd.setAdID("YOUR_AD_ID");
			}
			Location loc = NNApplication.getLocation();
			if(loc != null) mPubmaticAd.setLocation(loc.getLatitude(), loc.getLongitude());
			// Starts fetching with an interval of 30; showPubmaticAd and hidePubmaticAd then
			// switch auto refresh on and off.
			mPubmaticAd.nextAd(30);
			mPubmaticInit = true;		
		}
	}

	protected void initLeadBolt(String idArg) {
		if(!mLeadBoltInit) {
			mLeadBoltBkg = findViewById(R.id.leadbolt_bkg);
			if(idArg != null) {
		    	// Expects "normalId,highDensityId": a high-density screen takes the second id and
		    	// a 60 px background, anything else takes the first id and 50 px. Without a comma,
		    	// setting up a high-density screen throws.
		    	String[] ids = idArg.split(",");
		    	boolean highDensity = getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_HIGH;
		    	if(mContext instanceof ReaderActivity) {
		    	}
		    	if(!highDensity) {
		    		mLeadBoltID = ids[0];
		    	} else {
		    		mLeadBoltID = ids[1];
		    	}
		    	mLeadBoltHeight = (highDensity ? 60 : 50);
		    	// The height is written into the existing layout params; when idArg is null this
		    	// is skipped and mLeadBoltID stays null.
		    	mLeadBoltBkg.getLayoutParams().height = mLeadBoltHeight;
				mLeadBoltBkg.invalidate();
			}
			mLeadBoltInit = true;
		}
	}
	
	protected void initSenseNet(String idArg) {
		if(!mSenseNetInit) {
			mSenseNetAd = (AswAdLayout)findViewById(R.id.adview);
			// Casts the context, so the view must be built with an Activity context or this throws
			// ClassCastException.
			mSenseNetAd.setActivity((Activity) mContext);
			// The key is stored in static fields of both classes, so it applies to every instance
			// in the process.
			AdLayout.testApiKey = idArg;
			AswAdLayout.testApiKey = idArg;
	        mSenseNetListener = new SenseListener();
	        mSenseNetAd.setListener(mSenseNetListener);
			mSenseNetInit = true;
		}
	}
	
	/**
	 * With null every ad is hidden; otherwise each ad not equal to the argument is hidden. Views
	 * never built are null and so never equal a non-null argument, and their hide methods skip
	 * them through the init flags.
	 */
	protected void hideOthers(Object ad) {
		if(ad == null) {
			hideDefaultAd();
			hideAdWhirlAd();
			hideIvdopiaAd();
			hideMojivaAd();
			hideEJamAd();
			hideMobFoxAd();
			hideInneractiveAd();
			hidePubmaticAd();
			hideLeadBoltAd();
			hideSenseNetAd();
			hideNoticeImageAd();
			hideNoticeIconTitleAd();
		} else {
			if(!ad.equals(mDefaultAd))
	    		hideDefaultAd();
			if(!ad.equals(mAdWhirlLayout))
	    		hideAdWhirlAd();
			if(!ad.equals(mVDOAd))
	    		hideIvdopiaAd();
			if(!ad.equals(mMojivaAd))
	    		hideMojivaAd();
			if(!ad.equals(mEJamAd))
	    		hideEJamAd();
			if(!ad.equals(mMobFoxAd))
	    		hideMobFoxAd();
			if(!ad.equals(mInneractiveAd))
	    		hideInneractiveAd();
			if(!ad.equals(mPubmaticAd))
	    		hidePubmaticAd();
			if(!ad.equals(mLeadBoltAd))
	    		hideLeadBoltAd();
			if(!ad.equals(mSenseNetAd))
	    		hideSenseNetAd();
			if(!ad.equals(mNoticeImageAd))
	    		hideNoticeImageAd();
			if(!ad.equals(mNoticeIconAd))
	    		hideNoticeIconTitleAd();
		}
	}	
	
	//------------------------------------------------------------------------
    protected void showDefaultAd() {
		hideOthers(mDefaultAd);
    	mDefaultAd.setVisibility(View.VISIBLE);
    }

    /**
     * Not guarded by a flag, so hideOthers must not run before initAd has found this view.
     */
    protected void hideDefaultAd() { mDefaultAd.setVisibility(View.GONE); }
    
    //------------------------------------------------------------------------
    protected void showAdWhirlAd() {
   		Log.i("AdView.showAdWhirlAd", "\n\n\n showing AdWhirl Ad \n\n\n");
    	hideOthers(mAdWhirlLayout);
    	mAdWhirlLayout.setVisibility(View.VISIBLE);
    }
    
    protected void hideAdWhirlAd() { mAdWhirlLayout.setVisibility(View.GONE); }

    //------------------------------------------------------------------------
    protected void showIvdopiaAd(String idArg) {
   		Log.i("AdView.showIvdopiaAd", "\n\n\n showing IElmelia \n\n\n");
   		initIvdopia(idArg);
    	hideOthers(mVDOAd);
    	mVDOAd.setVisibility(View.VISIBLE);
    }

    protected void hideIvdopiaAd() {
    	if(mElmeliaInit) mVDOAd.setVisibility(View.GONE); }

    //------------------------------------------------------------------------
    protected synchronized void showNoticeAd() {
    	loadNoticeAd();
    	showNoticeAnswer();
    }

    /** Shows the house ad of the last answer, without asking for another. */
    private synchronized void showNoticeAnswer() {
    	// The default banner is shown first, so it stays when there is no answer, the answer is
    	// invalid or its type is neither 0 nor 1.
    	showDefaultAd();
    	if(mNoticeAd != null && mNoticeAd.isValid()){
    		int type = mNoticeAd.getType();
    		if(type == 0) {
    			showNoticeImageAd();
    		} else if(type == 1) {
    			showNoticeIconTitleAd();
    		}
    	}
    }
    
    protected synchronized void showNoticeImageAd() {
    	if(mNoticeAd.isValid()){
    		hideOthers(mNoticeImageAd);
    		mNoticeImageAd.setVisibility(View.VISIBLE);
           	// Fetches the image off the main thread. Any failure is only logged, so the image view
           	// stays visible with its old drawable.
           	NewsData.instance().loadImage(mNoticeAd.getValue("image"), mNoticeImageAd);
        	// No click listener is set when the url is empty.
        	if(mNoticeAd.getValue("url").length() > 0) {
    	    	mNoticeImageAd.setFocusable(true);
    	    	mNoticeImageAd.setClickable(true);
    			final Uri url = Uri.parse(mNoticeAd.getValue("url"));
    			mNoticeImageAd.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					Intent intent = new Intent(Intent.ACTION_VIEW, url);
    					mActivity.startActivity(intent);
    				}
    			}); 	
        	}       	
    	} else {
    		Log.e("NNActivity.showNoticeImageAd", "Failure to show ad");
    	}
    }

    protected void hideNoticeImageAd() { mNoticeImageAd.setVisibility(View.GONE); }

    protected synchronized void showNoticeIconTitleAd() {
       	if(mNoticeAd.isValid()) {
    		hideOthers(mNoticeIconAd);
    		mNoticeIconAd.setVisibility(View.VISIBLE);
        	mNoticeIconAd.setFocusable(true);
        	mNoticeIconAd.setClickable(true);
        	// Unlike the image ad, this listener is set even when the url is empty.
        	final Uri url = Uri.parse(mNoticeAd.getValue("url"));
        	mNoticeIconAd.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent(Intent.ACTION_VIEW, url);
    				mActivity.startActivity(intent);
    			}
    		});	
        	// icon
	       	ImageView icon = (ImageView) mNoticeIconAd.findViewById(R.id.notice_icon_title_ad_icon);
           	// Same load as the image ad; a failed icon keeps the previous drawable while the
           	// title is still updated.
           	NewsData.instance().loadImage(mNoticeAd.getValue("icon"), icon);
        	// title
        	String titleStr = mNoticeAd.getValue("title");
			TextView titleView = (TextView) mNoticeIconAd.findViewById(R.id.notice_icon_title_ad_title);
			titleView.setText(titleStr);
    	}
    }

    protected void hideNoticeIconTitleAd() { mNoticeIconAd.setVisibility(View.GONE); }

    //------------------------------------------------------------------------
    protected void showMojivaAd(String idArg) {
   		Log.i("AdView.showMojivaAd", "\n\n\n showing Mojiva Ad \n\n\n");
   		initMojiva(idArg);
    	hideOthers(mMojivaAd);
    	mMojivaAd.setVisibility(View.VISIBLE);
    	mMojivaAd.update();
    }
    
    protected void hideMojivaAd() {
    	if(mMojivaInit) mMojivaAd.setVisibility(View.GONE); }
    
    //------------------------------------------------------------------------
    protected void showEJamAd(String idArg) {
   		Log.i("AdView.showEJamAd", "\n\n\n showing EJam Ad \n\n\n");
   		initEJam(idArg);
    	hideOthers(mEJamAd);
    	mEJamAd.setVisibility(View.VISIBLE);
    	mEJamAd.update();
    }
    
    protected void hideEJamAd() {
    	if(mEJamInit) mEJamAd.setVisibility(View.GONE); }
    
    //------------------------------------------------------------------------
    protected void showMobFoxAd(String idArg) {
   		Log.i("AdView.showMobFoxAd", "\n\n\n showing MobFox Ad \n\n\n");
   		initMobFox(idArg);
   		mMobFoxAd.setBannerListener(mMobFoxListener);
    	hideOthers(mMobFoxAd);
    	mMobFoxAd.setVisibility(View.VISIBLE);
		mMobFoxAd.resume();
    }
    
    protected void hideMobFoxAd() {
    	if(mMobFoxInit) {
    		mMobFoxAd.pause();
    		mMobFoxAd.setVisibility(View.GONE);
    		mMobFoxAd.setBannerListener(null);
    	}
    }
    
    //------------------------------------------------------------------------
    protected void showInneractiveAd(String idArg) {
   		Log.i("AdView.showInneractiveAd", "\n\n\n showing Inneractive Ad \n\n\n");
   		initInneractive(idArg);
    	hideOthers(mInneractiveAd);
    	mInneractiveAd.setVisibility(View.VISIBLE);
    }
    
    protected void hideInneractiveAd() {
    	if(mInneractiveInit) mInneractiveAd.setVisibility(View.GONE); }

    //------------------------------------------------------------------------
    protected void showPubmaticAd(String idArg) {
   		Log.i("AdView.showPubmaticAd", "\n\n\n showing Pubmatic Ad \n\n\n");
   		initPubmatic(idArg);
    	hideOthers(mPubmaticAd);
    	mPubmaticAd.setVisibility(View.VISIBLE);
    	mPubmaticAd.setAutoRefresh(true);
    	mPubmaticAd.fetchDrawableOnThread(); // just fetch first image right away
    }
    
    protected void hidePubmaticAd() {
    	if(mPubmaticInit) {
    		mPubmaticAd.setVisibility(View.GONE);
    		mPubmaticAd.setAutoRefresh(false);
    	}
    }

    //------------------------------------------------------------------------
    protected void showLeadBoltAd(String idArg) {
   		Log.i("AdView.showLeadBoltAd", "\n\n\n showing LeadBolt Ad \n\n\n");
   		initLeadBolt(idArg);
    	// mLeadBoltAd is still null or the controller of an earlier show here; the posted runnable
    	// destroys that one and builds the new controller.
    	hideOthers(mLeadBoltAd);
		mLeadBoltBkg.setVisibility(View.VISIBLE);
		post(new Runnable() {
			@Override
			public void run() {
				synchronized(AdView.this) {
					// Nothing is built once another ad has hidden LeadBolt again.
					if(mLeadBoltBkg.getVisibility() != View.VISIBLE) return;
					if(mLeadBoltAd != null) mLeadBoltAd.destroyAd();
					mLeadBoltAd = new AdController((Activity) mContext, mLeadBoltID);
					int height = getResources().getDisplayMetrics().heightPixels;
					int[] location = new int[2];
					mLeadBoltBkg.getLocationOnScreen(location);
					// Distance from the bottom of the LeadBolt background to the bottom of the
					// screen; for a height of 800 px, a background top at 700 and a height of 50
					// the margin is 800 - (700 + 50) = 50. Posting first lets layout place the
					// visible background before it is measured.
					int margin = height - (location[1] + mLeadBoltHeight);
					mLeadBoltAd.setAdditionalDockingMargin(margin);
					mLeadBoltAd.loadAd();
				}
			}
        });
    }
    
    protected void hideLeadBoltAd() {
    	if(mLeadBoltInit) {
    		mLeadBoltBkg.setVisibility(View.GONE);
    		// Locks the same monitor as the posted runnable in showLeadBoltAd, so a controller is
    		// not destroyed while another is being built.
    		synchronized(this) {
	    		if(mLeadBoltAd != null) {
					mLeadBoltAd.destroyAd();
					mLeadBoltAd = null;
				}
    		}
    	}
    }

    //------------------------------------------------------------------------
    protected void showSenseNetAd(String idArg) {
   		Log.i("AdView.showSenseNetAd", "\n\n\n showing Sense Network Ad \n\n\n");
   		initSenseNet(idArg);
    	hideOthers(mSenseNetAd);
    	mSenseNetAd.setVisibility(View.VISIBLE);
    }
    
    protected void hideSenseNetAd() {
    	if(mSenseNetInit) mSenseNetAd.setVisibility(View.GONE); }
    
	protected void loadNoticeAd() {
		// Asks for a house ad sized to the screen, for example
		// SiteAd?android=yes&height=800&width=480.
		StringBuilder qs = new StringBuilder();
		qs.append("SiteAd?android=yes");
		qs.append("&height=" + mSettings.getMetrics().heightPixels);
		qs.append("&width=" + mSettings.getMetrics().widthPixels);
		NoticeServer.instance(mActivity.getApplicationContext()).sendRequestAsync(qs.toString(), new Handler() { 
			public void handleMessage(android.os.Message msg) {
				synchronized(this) {
					// The reply comes back after a network round trip, so it is dropped once the
					// activity reports itself dead.
					if (mActivity.isDead()) return;
					super.handleMessage(msg);
					Bundle bundle = msg.getData();
					int resultCode = bundle.getInt("result_code");
					String results = bundle.getString("data");
					// Only result code 0 is parsed; a JSON or NoticeAd failure clears the stored
					// answer, while any other result code keeps the previous answer.
					if (resultCode == 0) {
						try {
							JSONObject json = new JSONObject(results);
							mNoticeAd = new NoticeAd(json);
							showNoticeAnswer();
						} catch (Exception e) {
							mNoticeAd = null;
						}
					}
				}
		    }
		});
	}
	
}
