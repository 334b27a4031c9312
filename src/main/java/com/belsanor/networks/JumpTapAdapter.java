/*
 * Builds a JtAdView from widget settings derived from the SmartContext and maps its listener
 * events onto the NetworkAdapter callbacks. createAdView splits the network key into publisher,
 * spot and site ids, adds age, gender and a household-income bracket, then constructs the view on
 * the application context. Each new ad gets a click listener that reports clicks, while both
 * errors and no-fill report a failed load.
 */
package com.belsanor.networks;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;
import com.jumptap.adtag.JtAdWidgetSettings;
import com.jumptap.adtag.JtAdWidgetSettingsFactory;
import com.jumptap.adtag.utils.JtException;
import com.belsanor.SmartContext;
import com.belsanor.util.LogUtil;

public class JumpTapAdapter extends NetworkAdapter implements JtAdViewListener{
	private SmartContext smartContext = null;

	@Override
	protected final boolean isSdkAvailable(){
		try{
			Class.forName("com.jumptap.adtag.JtAdView");
			return true;
		}catch(Exception e){
			return false;
		}
	}

	@Override
	public final WrappedAdView createAdView(Activity activity, Context context, AttributeSet attrs, SmartContext smartContext){
		this.smartContext = smartContext;
		// apikey format: publisherId[~spotId[~siteId]]
		String[] parts = smartContext.getNetworkApikey().split("~");
		JtAdWidgetSettings settings = JtAdWidgetSettingsFactory.createWidgetSettings();
		settings.setPublisherId(parts[0]);
		if(parts.length>1) settings.setSpotId(parts[1]);
		if(parts.length>2) settings.setSiteId(parts[2]);

		if(smartContext.hasAge()) settings.setAge(smartContext.getAge());

		if(smartContext.hasGender()){
			if(smartContext.getGender().equals("male"))
				settings.setGender("m");
			else
				settings.setGender("f");
		}

		if(smartContext.hasIncome()){
			try{
				// Maps income to a bracket code: 45000 falls in 40000 to 49999 and becomes
				// "040_050", anything up to 14999 (negatives included) becomes "000_015", and a
				// non-numeric value is swallowed so no bracket is set.
				int income = Integer.parseInt(smartContext.getIncome());
				if (income <= 14999){ settings.setHHI("000_015"); }
				else if (income > 14999 && income <= 19999){ settings.setHHI("015_020"); }
				else if (income > 19999 && income <= 29999){ settings.setHHI("020_030"); }
				else if (income > 29999 && income <= 39999){ settings.setHHI("030_040"); }
				else if (income > 39999 && income <= 49999){ settings.setHHI("040_050"); }
				else if (income > 49999 && income <= 74999){ settings.setHHI("050_075"); }
				else if (income > 74999 && income <= 99999){ settings.setHHI("075_100"); }
				else if (income > 99999 && income <= 124999){ settings.setHHI("100_125"); }
				else if (income > 124999 && income <= 149999){ settings.setHHI("125_150"); }
				else if (income > 149999){ settings.setHHI("150_OVER"); }
			}catch(NumberFormatException e){ }
		}
		
		
		WrappedAdView wrappedAdView =null;
		try{
			JtAdView adView = null;
			// Only the application context of the Activity or Context reaches the view; a
			// JtException is logged and the method then returns null, so callers must handle a
			// null wrapper.
			if(activity!=null)
				adView = new JtAdView(activity.getApplicationContext(), settings);
			else
				adView=new JtAdView(context.getApplicationContext(), settings);
			adView.setAdViewListener(this);
			wrappedAdView = new StdWrappedAdView(adView);
		}catch(JtException e){
			LogUtil.warn(LogUtil.LOGTAG, getClass(), "createAdView", "Error creating JumpTap AdView", e);
		}
		return wrappedAdView;
	}

	@Override
	public final void onAdError(JtAdView arg0, int arg1, int arg2) {
		onAdFailedToLoad(smartContext);
	}

	@Override
	public final void onFocusChange(JtAdView arg0, int arg1, boolean arg2) {}

	@Override
	public void onInterstitialDismissed(JtAdView arg0, int arg1) {	}

	@Override
	public final void onNewAd(final JtAdView widget, final int widgetId, final String responseContent) {
		// Each new ad installs a fresh click listener, replacing the previous one on that view,
		// before the ad is reported as received.
		widget.setOnClickListener(new View.OnClickListener(){

			@Override
			public final void onClick(View v) {
				onAdClicked(widget, widgetId, responseContent);
			}
			
		});
		onAdReceived(smartContext);
	}

	private final void onAdClicked(JtAdView widget, int widgetId, String responseContent) {
		onAdClicked(smartContext);
	}

	@Override
	public void onNoAdFound(JtAdView arg0, int arg1) {
		onAdFailedToLoad(smartContext);
	}
}
