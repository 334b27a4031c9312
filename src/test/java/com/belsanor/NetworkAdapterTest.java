/*
 * Robolectric tests of the factory that maps network ids to SDK adapters, of which networks count
 * as present, and of the adapters' callbacks. The device and location singletons are initialized
 * before each test because adapters take their targeting from them. show builds an adapter with a
 * recording listener, creates and shows its wrapped view, then drains the main looper so SDK
 * callbacks land before the caller asserts.
 */
package com.belsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.belsanor.networks.AdMobAdapter;
import com.belsanor.networks.BelsaNorAdapter;
import com.belsanor.networks.GreystripeAdapter;
import com.belsanor.networks.JumpTapAdapter;
import com.belsanor.networks.MdotMAdapter;
import com.belsanor.networks.MillennialAdapter;
import com.belsanor.networks.MojivaAdapter;
import com.belsanor.networks.NetworkAdapter;
import com.cyvivik.AndroidCentral.HostRunner;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(HostRunner.class)
public class NetworkAdapterTest {

	private Activity activity;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UserDeviceContext.initialize(activity, "key");
		LocationCache.initialize(activity);
	}

	/**
	 * When withActivity is false the activity argument is null while the activity still serves as
	 * the context.
	 */
	private View show(int network, String key, boolean withActivity) {
		NetworkAdapter adapter = NetworkAdapter.createNetworkAdapter(network);
		adapter.setListener(new NetworkAdapter.NetworkAdapterListener() {
			public void onAdReceived(SmartContext c) { events.add("received " + c.getNetworkId()); }
			public void onAdFailedToLoad(SmartContext c) { events.add("failed " + c.getNetworkId()); }
			public void onAdClicked(SmartContext c) { events.add("clicked " + c.getNetworkId()); }
		});
		NetworkAdapter.WrappedAdView wrapped = adapter.createAdView(withActivity ? activity : null, activity,
				Robolectric.buildAttributeSet().build(), new SmartContext(network, key));
		wrapped.onAdViewShown();
		shadowOf(Looper.getMainLooper()).idle();
		return wrapped.getAdView();
	}

	private void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void adaptersAreCreatedByNetworkId() {
		assertTrue(NetworkAdapter.createNetworkAdapter(100) instanceof BelsaNorAdapter);
		assertTrue(NetworkAdapter.createNetworkAdapter(1000) instanceof AdMobAdapter);
		assertTrue(NetworkAdapter.createNetworkAdapter(2000) instanceof MillennialAdapter);
		assertTrue(NetworkAdapter.createNetworkAdapter(3000) instanceof JumpTapAdapter);
		assertTrue(NetworkAdapter.createNetworkAdapter(4000) instanceof GreystripeAdapter);
		assertTrue(NetworkAdapter.createNetworkAdapter(5000) instanceof MojivaAdapter);
		assertTrue(NetworkAdapter.createNetworkAdapter(6000) instanceof MdotMAdapter);
		// An unknown id gives null, not an exception.
		assertNull(NetworkAdapter.createNetworkAdapter(42));
	}

	@Test
	public void networksNeedingTheDeviceIdAreOnlyThereWithIt() {
		// Without a device id only four networks count as present; setting one through the
		// telephony shadow adds 2000 and 6000. 4000 is in neither set although the factory creates
		// it.
		assertEquals(new HashSet<Integer>(Arrays.asList(100, 1000, 3000, 5000)), NetworkAdapter.getExisting());
		shadowOf((TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("35000");
		assertEquals(new HashSet<Integer>(Arrays.asList(100, 1000, 2000, 3000, 5000, 6000)), NetworkAdapter.getExisting());
	}

	@Test
	public void networkWhoseSdkIsNotBundledIsNotThere() throws Exception {
		// Hides the com.google.ads SDK and defines the com.belsanor classes itself from
		// target/classes, so NetworkAdapter is loaded anew against the missing SDK instead of
		// being taken from the parent loader.
		ClassLoader withoutAdMob = new URLClassLoader(new URL[] {new File("target/classes").toURI().toURL()}, getClass().getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (name.startsWith("com.google.ads.")) throw new ClassNotFoundException(name);
				// Other classes go to the parent as usual; checking findLoadedClass first avoids
				// defining a class twice in this loader, which would throw LinkageError.
				if (!name.startsWith("com.belsanor.")) return super.loadClass(name, resolve);
				Class<?> loaded = findLoadedClass(name);
				return loaded != null ? loaded : findClass(name);
			}
		};
		Class<?> adapters = withoutAdMob.loadClass(NetworkAdapter.class.getName());
		// Reflection is needed because the class from this loader is a different Class object from
		// the imported NetworkAdapter.
		assertEquals(false, adapters.getMethod("exists", int.class).invoke(null, 1000));
	}

	@Test
	public void sdkCallbacksReachTheListener() throws Exception {
		// Keys take each network's form, a plain key or fields joined by ~; each call shown but
		// not clicked with an empty or 0 key ends in a failed event.
		click(show(1000, "ca-app", true));
		show(1000, "", false);
		click(show(3000, "pub~spot~site", true));
		show(3000, "", true);
		click(show(6000, "mdotm", true));
		show(6000, "0", false);
		click(show(2000, "mm", true));
		click(show(5000, "site~zone", true));
		show(4000, "grey", false);
		// The sleep and last idle give later callbacks time to arrive; in the expected list 4000's
		// received event comes last, and 2000 and 5000 report only their clicks.
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("received 1000", "clicked 1000", "failed 1000", "received 3000", "clicked 3000",
				"failed 3000", "received 6000", "clicked 6000", "failed 6000", "clicked 2000", "clicked 5000",
				"received 4000"), events);
	}
}
