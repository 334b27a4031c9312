package com.belsanor;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.belsanor.networks.NetworkAdapter;
import com.belsanor.util.LogUtil;

import java.util.List;

/**
 * The mediated banner. While its window is visible it gets the smart contexts from the Mediator
 * and shows the ad view of the first network that delivers, trying the next context when one
 * fails.
 */
public final class AswAdLayout extends FrameLayout implements Mediator.MediatorListener {

	/**
	 * Please use this API key if you want to test your application.
	 */
	public static String testApiKey = null;

	private final AttributeSet attrs;

	private Activity activity = null;

	private String apikey = null;

	private AswAdListener listener = null;

	private Mediator mediator = null;

	/** The adapter whose view is shown; its callbacks are the only ones acted on. */
	private NetworkAdapter adapter = null;

	/**
	 * Kept so every network's ad view is created with this layout's XML attributes.
	 */
	public AswAdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.attrs = attrs;
	}

	/**
	 * Sets the activity the network views are built for and reads the manifest's
	 * com.sensenetworks.apikey; start() uses testApiKey instead when that is a sample key.
	 */
	public final void setActivity(Activity activity) {
		this.activity = activity;
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			apikey = info.metaData.getString("com.sensenetworks.apikey");
		} catch (Exception e) {
			throw new RuntimeException("com.sensenetworks.apikey not found in the AndroidManifest.xml.\nPlease define your API key in the AndroidManifest.xml file!");
		}
		// If the window is already visible, its visibility callback fired while activity was still
		// null, so start runs here. Posting defers it until this call has returned.
		if (getWindowVisibility() == View.VISIBLE)
			post(new Runnable() {
				public void run() {
					start();
				}
			});
	}

	public final void setListener(AswAdListener listener) {
		this.listener = listener;
	}

	@Override
	protected final void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Each time the window becomes visible, mediation starts again. Hiding only unregisters,
		// so contexts that arrive while hidden are not shown.
		if (visibility == View.VISIBLE) {
			if (activity != null)
				start();
		} else if (mediator != null) {
			mediator.removeListener(this);
		}
	}

	private final void start() {
		// A key that contains "sense" in any letter case is replaced by testApiKey, which may be
		// null.
		if (apikey != null && apikey.toLowerCase().indexOf("sense") > -1)
			apikey = testApiKey;
		mediator = Mediator.getInstance(activity, apikey);
		mediator.addListener(this);
		// Outdated contexts are shown from onSmartContextReceived once the refresh answers. Cached
		// ones are shown at once.
		if (mediator.isSmartContextOutdated(System.currentTimeMillis()))
			mediator.refresh(activity);
		else
			showContext(mediator.getSmartContexts(), 0);
	}

	@Override
	public final void onSmartContextReceived(List<SmartContext> smartContexts) {
		showContext(smartContexts, 0);
	}

	@Override
	public final void onSmartContextRequestFailed() {
		showContext(mediator.getAvailableSmartContexts(), 0);
	}

	/** Shows the view of context number index, or reports failure when none is left. */
	private final void showContext(final List<SmartContext> contexts, final int index) {
		// Clearing adapter makes every earlier adapter's late callbacks be ignored. networkId is
		// that of the last context tried, or 0 when the list was empty.
		if (index >= contexts.size()) {
			adapter = null;
			final int networkId = index > 0 ? contexts.get(index - 1).getNetworkId() : 0;
			LogUtil.info(getClass(), "showContext", "No network delivered an ad");
			if (listener != null)
				listener.onAdFailedToLoad(networkId);
			return;
		}
		final SmartContext smartContext = contexts.get(index);
		final NetworkAdapter current = NetworkAdapter.createNetworkAdapter(smartContext.getNetworkId());
		NetworkAdapter.WrappedAdView wrapped = null;
		if (current != null) {
			// Set before createAdView, so callbacks fired while the view is being built already
			// pass the adapter check.
			adapter = current;
			current.setListener(new NetworkAdapter.NetworkAdapterListener() {
				@Override
				public void onAdReceived(SmartContext context) {
					// Callbacks act only while their adapter is still the current one. A late
					// failure cannot advance the chain a second time.
					if (adapter == current) {
						mediator.uploadAdEvent(smartContext, "received");
						if (listener != null)
							listener.onAdReceived(smartContext.getNetworkId());
					}
				}

				@Override
				public void onAdFailedToLoad(SmartContext context) {
					if (adapter == current) {
						mediator.uploadAdEvent(smartContext, "failed");
						showContext(contexts, index + 1);
					}
				}

				@Override
				public void onAdClicked(SmartContext context) {
					if (adapter == current) {
						mediator.uploadAdEvent(smartContext, "clicked");
						if (listener != null)
							listener.onAdClicked(smartContext.getNetworkId());
					}
				}
			});
			wrapped = current.createAdView(activity, getContext(), attrs, smartContext);
		}
		// An unknown network id (no adapter) or a missing view moves on to the next context.
		if (wrapped == null) {
			showContext(contexts, index + 1);
			return;
		}
		// The old view is removed only once its replacement exists.
		removeAllViews();
		addView(wrapped.getAdView());
		wrapped.onAdViewShown();
	}
}
