/*
 * Builds the in-house ad view for network id 100 and relays its callbacks to the base class.
 * createAdView stores the SmartContext in a field, builds an AdLayout from the activity if one is
 * given and otherwise from the context, and attaches the listener below. Each callback forwards
 * that stored context to the base class's posting methods.
 */
package com.belsanor.networks;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.belsanor.AdLayout;
import com.belsanor.SmartContext;

public final class BelsaNorAdapter extends NetworkAdapter {
    private SmartContext smartContext = null;

    @Override
    protected final boolean isSdkAvailable() {
        // Always reports true, so exists(100) in NetworkAdapter succeeds for this adapter.
        return true;
    }

    @Override
    public final WrappedAdView createAdView(Activity activity, Context context, AttributeSet attrs, SmartContext smartContext) {
        // A later call replaces this value, so callbacks from an earlier view then carry the newer
        // context.
        this.smartContext = smartContext;

        AdLayout adView;
        if (activity != null) {
            adView = new AdLayout(activity);
        } else {
            // attrs is not passed on; null goes in its place.
            adView = new AdLayout(context, null);
        }
        // This refers to the BelsaNorListener field below, which hides the inherited
        // NetworkAdapterListener of the same name.
        adView.setListener(this.listener);
        return new StdWrappedAdView(adView);
    }

    private final AdLayout.BelsaNorListener listener = new AdLayout.BelsaNorListener() {
        @Override
        public void onAdRequestFailed() {
            onAdFailedToLoad(smartContext);
        }

        @Override
        public void onAdReceived() {
            myOnAdReceived();
        }

        @Override
        public void onAdClicked() {
            myOnAdClicked();
        }
    };

    private final void myOnAdReceived() {
        onAdReceived(smartContext);
    }

    private final void myOnAdClicked() {
        onAdClicked(smartContext);
    }
}
