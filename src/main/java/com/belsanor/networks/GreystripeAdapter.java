/*
 * Initializes the GSSDK with the network key, creates a BannerView with this adapter as its
 * listener, and reports its receive and failure events to the NetworkAdapter callbacks with the
 * stored SmartContext. The returned wrapper schedules one banner refresh 800 ms after each
 * onAdViewShown call.
 */
package com.belsanor.networks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.greystripe.android.sdk.BannerListener;
import com.greystripe.android.sdk.BannerView;
import com.greystripe.android.sdk.GSSDK;
import com.belsanor.SmartContext;

import java.util.Timer;
import java.util.TimerTask;

public final class GreystripeAdapter extends NetworkAdapter implements BannerListener {

	private SmartContext smartContext = null;

	@Override
	protected final boolean isSdkAvailable() {
		try {
			Class.forName("com.greystripe.android.sdk.GSSDK");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public final WrappedAdView createAdView(Activity activity, Context context, AttributeSet attrs, SmartContext smartContext) {
		this.smartContext = smartContext;
		String apikey = smartContext.getNetworkApikey();
		// Initialization must come before the BannerView is constructed, since the view itself
		// takes only the context and not the key.
		GSSDK.initialize(context, apikey);
		
		BannerView bannerView = new BannerView(context);
		bannerView.addListener(this);
		
		return new WrappedAdView(bannerView){
			@Override
			public final void onAdViewShown(){
				// Created inside onAdViewShown, so it is bound to the looper of the thread calling
				// that method; the timer thread posts a message here rather than calling refresh
				// itself.
				final Handler uiHandler = new Handler(){
					@Override
					public void handleMessage (Message msg){
						BannerView bannerView = (BannerView)getAdView();
						bannerView.refresh();
					}
				};
				TimerTask refreshAction = new TimerTask(){
					@Override
					public final void run() {
						uiHandler.sendMessage(Message.obtain(uiHandler, 0));
					}
				};
				// refresh the banner on the UI thread shortly after it is shown
				Timer refreshThread = new Timer("greystripe-refresh-timer");
				refreshThread.schedule(refreshAction, 800);
			}
		};
	}

	public final void onFailedToReceiveAd(BannerView view) {
		onAdFailedToLoad(smartContext);
	}

	public final void onReceivedAd(BannerView view) {
		onAdReceived(smartContext);
	}

}
