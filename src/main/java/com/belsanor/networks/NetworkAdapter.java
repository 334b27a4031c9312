package com.belsanor.networks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.belsanor.SmartContext;
import com.belsanor.UserDeviceContext;
import com.belsanor.util.LogUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * Each NetworkAdapter is individual to the external/3rd-party ad network SDK it implements an interface between.
 * </p>
 */
public abstract class NetworkAdapter {
    // This will be the root of other network adapters as well
    private static final String CLASS_ROOT = NetworkAdapter.class.getName().replace(NetworkAdapter.class.getSimpleName(), "");

    /**
     * Adapter classes are looked up by name in this class's package; CLASS_ROOT is the package
     * name with its trailing dot, so "com.belsanor.networks." + "AdMobAdapter" gives the full class
     * name.
     */
    private static final String CLASS_ADMOB = CLASS_ROOT + "AdMobAdapter";
    private static final String CLASS_MILLENNIAL = CLASS_ROOT + "MillennialAdapter";
    private static final String CLASS_JUMPTAP = CLASS_ROOT + "JumpTapAdapter";
    private static final String CLASS_GREYSTRIPE = CLASS_ROOT + "GreystripeAdapter";
    private static final String CLASS_MOJIVA = CLASS_ROOT + "MojivaAdapter";
    private static final String CLASS_MDOTM = CLASS_ROOT + "MdotMAdapter";

    /**
     * NetworkAdapterListener is for getting feedback and make decisions to cascade.
     */
    public static interface NetworkAdapterListener {
        /**
         * Callbacks arrive on the thread that owns the handler below. onAdReceived is never called
         * with a null context, but the other two callbacks may get null.
         */
        public void onAdReceived(SmartContext context);
        public void onAdFailedToLoad(SmartContext context);
        public void onAdClicked(SmartContext context);
    }

    /**
     * These codes tell the three callback kinds apart in handleMessage, so each must stay
     * distinct.
     */
    protected static final int MSGWHAT_ONADRECEIVED = 10;
    protected static final int MSGWHAT_ONADFAILEDTOLOAD = 20;
    protected static final int MSGWHAT_ONADCLICK = 30;

    /**
     * See NetworkAdapterListener
     */
    protected NetworkAdapterListener listener = null;

    /**
     * See NetworkAdapterListener
     */
    public final void setListener(NetworkAdapterListener listener) {
        // The listener is read when a message is handled, not when it is posted. Setting null
        // before delivery drops any pending callbacks.
        this.listener = listener;
    }

    /**
     * Check to see if certain ad networks exist, by returning a set of NetworkIds to the caller
     *
     * Networks that need the device ID are only added if it is available.
     */
    public static final Set<Integer> getExisting() {
        HashSet <Integer>result = new HashSet<Integer>();

        // BelsaNor is always available
        result.add(100);

        // 3rd-party networks
        if (NetworkAdapter.exists(1000)) {
            result.add(1000);
        }

        // Networks 2000 and 6000 also need the device ID. The debug line is logged whenever either
        // condition fails.
        if (NetworkAdapter.exists(2000) && UserDeviceContext.deviceIDIsAvailable()) {
            result.add(2000);
        } else {
            LogUtil.debug(NetworkAdapter.class, "getExisting", "Skipping Millennial, no PHONE_STATE?");
        }

        if (NetworkAdapter.exists(3000)) {
            result.add(3000);
        }

        if (NetworkAdapter.exists(5000)) {
            result.add(5000);
        }

        if (NetworkAdapter.exists(6000) && UserDeviceContext.deviceIDIsAvailable()) {
            result.add(6000);
        } else {
            LogUtil.debug(NetworkAdapter.class, "getExisting", "Skipping mDotM, no PHONE_STATE?");
        }

        return result;
    }

    /**
     * Create the NetworkAdapter for the given network ID.
     * <p>
     * Third-party adapters are loaded by class name, so a missing ad library yields null.
     * </p>
     */
    public static final NetworkAdapter createNetworkAdapter(int targetNetworkId) {
        NetworkAdapter result = null;

        // An unknown ID falls through and returns null. Callers must handle null as well as a
        // missing library.
        switch (targetNetworkId) {
            case 100:
                result = new BelsaNorAdapter();
                break;

            case 1000:
                result = createNetworkAdapterFromClassname(CLASS_ADMOB);
                break;

            case 2000:
                result = createNetworkAdapterFromClassname(CLASS_MILLENNIAL);
                break;

            case 3000:
                result = createNetworkAdapterFromClassname(CLASS_JUMPTAP);
                break;

            case 4000:
                result = createNetworkAdapterFromClassname(CLASS_GREYSTRIPE);
                break;

            case 5000:
                result = createNetworkAdapterFromClassname(CLASS_MOJIVA);
                break;

            case 6000:
                result = createNetworkAdapterFromClassname(CLASS_MDOTM);
                break;
        }

        return result;
    }

    private static final NetworkAdapter createNetworkAdapterFromClassname(String classname) {
        Class<?> clazz = null;
        NetworkAdapter result = null;

        try {
            // newInstance needs an accessible no-arg constructor. A class that is not a
            // NetworkAdapter fails the cast and goes to the general catch.
            clazz = Class.forName(classname);
            result = (NetworkAdapter)clazz.newInstance();
        } catch (ClassNotFoundException | LinkageError ex) {
            // No-op - Missing library, of the adapter or of the SDK that it links
            result = null;
        } catch (Exception ex) {
            // A missing class is expected when an optional ad library is absent, so only other
            // failures are logged.
            LogUtil.error(NetworkAdapter.class, "createNetworkAdapterFromClassname", "Error creating " + classname, ex);
            result = null;
        }
        return result;
    }

    public static final boolean exists(int targetNetworkId) {
        boolean result = false;
        // Each check builds a throwaway adapter instance just to ask isSdkAvailable.
        NetworkAdapter testAdapter = createNetworkAdapter(targetNetworkId);
        if (testAdapter != null) {
            result = testAdapter.isSdkAvailable();
        }

        return result;
    }

    protected abstract boolean isSdkAvailable();

    /**
     * <p>
     * This returns a WrappedAdView, not a NetworkAdapter itself.
     * </p>
     */
    public abstract WrappedAdView createAdView(Activity activity, Context context, AttributeSet attrs, SmartContext smartContext);

    // Callbacks are posted to this handler and delivered to the listener on its thread
    private final Handler mainThreadHandler = new Handler() {
        // A Handler built without a Looper binds to the thread that constructs this adapter. That
        // thread must have a Looper, and callbacks run on it.
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case MSGWHAT_ONADRECEIVED:
                if (listener != null) {
                    try {
                        // A received ad with a null context is dropped silently. The failed and
                        // clicked cases forward null unchanged.
                        SmartContext smartContext = (SmartContext)msg.obj;
                        if (smartContext != null) {
                            listener.onAdReceived(smartContext);
                        }
                    } catch (ClassCastException ex) {
                        LogUtil.warn(this.getClass(), "handleMessage", "Error casting smart context [onAdReceived]", ex);
                    }
                }
                break;
            case MSGWHAT_ONADFAILEDTOLOAD:
                if (listener != null) {
                    try {
                        SmartContext smartContext = (SmartContext)msg.obj;
                        listener.onAdFailedToLoad(smartContext);
                    } catch (ClassCastException ex) {
                        LogUtil.warn(this.getClass(), "handleMessage", "Error casting smart context [onAdFailedToLoad]", ex);
                    }
                }
                break;
            case MSGWHAT_ONADCLICK:
                if (listener != null) {
                    try {
                        SmartContext smartContext = (SmartContext)msg.obj;
                        listener.onAdClicked(smartContext);
                    } catch (ClassCastException ex) {
                        LogUtil.warn(this.getClass(), "handleMessage", "Error casting smart context [onAdClicked]", ex);
                    }
                }
                break;
            }
        }
    };

    protected final void onAdReceived(SmartContext context) {
        // Delivery is always posted, never direct, so the listener runs later even when this is
        // called on the handler's own thread.
        Message msg = Message.obtain(mainThreadHandler, MSGWHAT_ONADRECEIVED, context);
        mainThreadHandler.sendMessage(msg);
    }

    protected final void onAdFailedToLoad(SmartContext context) {
        Message msg = Message.obtain(mainThreadHandler, MSGWHAT_ONADFAILEDTOLOAD, context);
        mainThreadHandler.sendMessage(msg);
    }

    protected final void onAdClicked(SmartContext context) {
        Message msg = Message.obtain(mainThreadHandler, MSGWHAT_ONADCLICK, context);
        mainThreadHandler.sendMessage(msg);
    }

    /**
     * <p>
     * This class acts as a proxy for the view built by the ad SDK these adapters wrap.
     * </p>
     * <p>
     * Override this class to provide custom behaviors downstream.
     * </p>
     */
    public abstract class WrappedAdView {
        /**
         * This is an inner, non-static class, so every wrapper is tied to the adapter instance
         * that created it.
         */
        private final View adView;

        protected WrappedAdView(View v) {
            this.adView = v;
        }

        public void onAdViewShown() {
            // No-op.  Override to provide event capture.
        }

        public final View getAdView() {
            return this.adView;
        }
    }

    /**
     * <p>
     * A WrappedAdView that performs no special handling when an ad view is returned.
     * </p>
     */
    public final class StdWrappedAdView extends WrappedAdView {
        protected StdWrappedAdView(View v) {
            super(v);
        }
    }
}
