/*
 * Sets MdotMManager's publisher id and mediation name and version, then creates an MdotMView with
 * this adapter as its action listener. Request success and failure report a received or failed
 * load, while clicks come from a View click listener routed through fakeOnClick.
 */
package com.belsanor.networks;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.mdotm.android.ads.MdotMManager;
import com.mdotm.android.ads.MdotMView;
import com.belsanor.SmartContext;

public class MdotMAdapter extends NetworkAdapter implements MdotMView.MdotMActionListener {

	private SmartContext smartContext = null;
	@Override
	protected final boolean isSdkAvailable(){
		try{
			Class.forName("com.mdotm.android.ads.MdotMManager");
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
	@Override
	public final WrappedAdView createAdView(Activity activity, Context context, AttributeSet attrs, SmartContext smartContext){
		this.smartContext = smartContext;
		String apikey = smartContext.getNetworkApikey();

		// Static settings on MdotMManager rather than per view; each createAdView call overwrites
		// them with the current key.
		MdotMManager.setPublisherId(apikey);
		MdotMManager.setMediationLayerName( "SenseMediator" );
		MdotMManager.setMediationLayerVersion(1);

		// Creates a new ad view instance.
		MdotMView mdotMView = null;
		if(activity!=null)
			mdotMView = new MdotMView(activity, this);
		else
			mdotMView = new MdotMView(context, this);
		
		mdotMView.setOnClickListener(new View.OnClickListener(){
			@Override
			public final void onClick(View view){
				fakeOnClick(view);
			}
		});
		return new StdWrappedAdView(mdotMView);
	}
	
	/**
	 * Reports a click to the base class; the clicked view is not used.
	 */
	public final void fakeOnClick(View view){
		onAdClicked(smartContext);
	}

	@Override
	public final void adRequestCompletedSuccessfully(MdotMView arg0) {
		onAdReceived(smartContext);
	}

	@Override
	public final void adRequestFailed(MdotMView arg0) {
		onAdFailedToLoad(smartContext);
	}
}
