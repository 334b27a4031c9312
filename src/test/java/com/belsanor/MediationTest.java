/*
 * Robolectric tests of the ad mediation path: a layout fetches per-network contexts, shows the
 * first network that loads, and reports received, failed and clicked events both to its listener
 * and as requests logged by AdBackend. Each request AdBackend logs through java.util.logging is
 * captured into a list, and tests count them with regular expressions. Before every test the
 * Mediator and AdServerManager singletons are cleared by reflection and the API keys are set, and
 * after each the backend is stopped and the log handler removed.
 */
package com.belsanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivik.AndroidCentral.AdBackend;
import com.cyvivik.AndroidCentral.Host;
import com.cyvivik.AndroidCentral.HostRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(HostRunner.class)
public class MediationTest {

	/**
	 * Synchronized because log records may be published from threads other than the test's; count
	 * also locks it while iterating.
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Listener events in arrival order, compared as a whole string by the tests.
	 */
	private final List<String> events = new ArrayList<String>();
	private final Handler log = new Handler() {
		public void publish(LogRecord record) { requests.add(record.getMessage()); }
		public void flush() { }
		public void close() { }
	};
	private AdBackend backend;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Clears the static instance field of both singletons so each test builds fresh ones and
		// no fetched state carries over from an earlier test.
		for (Class<?> singleton : new Class<?>[] {Mediator.class, AdServerManager.class}) {
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		Logger.getLogger("AdBackend").addHandler(log);
		backend = new AdBackend();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Host.showWindow(activity);
		// Both layout kinds take the API key from these static fields; the request patterns below
		// expect test-key.
		AswAdLayout.testApiKey = "test-key";
		AdLayout.testApiKey = "test-key";
	}

	@After
	public void tearDown() {
		backend.stop();
		Logger.getLogger("AdBackend").removeHandler(log);
	}

	/**
	 * Every layout made this way reports into the same events list, so counts span all layouts of
	 * a test.
	 */
	private AswAdLayout mediated() {
		AswAdLayout layout = new AswAdLayout(activity, Robolectric.buildAttributeSet().build());
		layout.setListener(new AswAdListener() {
			public void onAdReceived(int id) { events.add("received " + id); }
			public void onAdFailedToLoad(int id) { events.add("failed " + id); }
			public void onAdClicked(int id) { events.add("clicked " + id); }
		});
		activity.setContentView(layout);
		layout.setActivity(activity);
		return layout;
	}

	private int count(String regex) {
		int n = 0;
		synchronized (requests) {
			// matches needs the whole string to match, so each pattern starts or ends with .*
			// where only part is checked.
			for (String r : requests) if (r.matches(regex)) n++;
		}
		return n;
	}

	@Test
	public void contextsAreMediatedWithFailoverEventsAndNoRequestWithinTwentyMinutes() throws Exception {
		AswAdLayout layout = mediated();
		Host.idleUntil(() -> events.contains("received 1000"));
		// Network 3000 fails first and 1000 then loads, so only the received event for 1000
		// reaches the listener, while both outcomes reach the backend as /d requests.
		assertEquals("[received 1000]", events.toString());
		View ad = layout.getChildAt(0);
		assertEquals("AdMob", ((TextView) ad).getText().toString());
		ad.performClick();
		Host.idleUntil(() -> events.contains("clicked 1000") && count("/d\\?.*act=clicked.*") == 1);
		// The first logged request is the /p context fetch, carrying the key and a screen size as
		// width x height.
		assertTrue(requests.toString(), requests.get(0).matches("/p\\?apikey=test-key&.*dsd=\\d+x\\d+.*"));
		assertEquals(1, count("/d\\?.*&act=failed&network=3000&network-apikey=0&keywords=android%2Ctablet&age=30&gender=male.*"));
		assertEquals(1, count("/d\\?.*&act=received&network=1000&network-apikey=ca-app-pub-demo.*"));
		// A success stores the network key under its network id, which a later failed fetch falls
		// back on.
		assertEquals("ca-app-pub-demo", activity.getSharedPreferences("belsanor-keys", 0).getString("1000", null));

		AswAdLayout again = mediated();
		// Three events means the second layout received 1000 again after the click; that still
		// leaves one /p request, so the fetched contexts were reused.
		Host.idleUntil(() -> again.getChildCount() > 0 && events.size() == 3);
		assertEquals(1, count("/p\\?.*"));
	}

	@Test
	public void listenerMayLeaveFromItsCallback() throws Exception {
		Mediator mediator = Mediator.getInstance(activity, "test-key");
		for (int i = 0; i < 2; i++) {
			mediator.addListener(new Mediator.MediatorListener() {
				public void onSmartContextReceived(List<SmartContext> contexts) {
					events.add("contexts " + contexts.size());
					// Removing itself during the callback must not cut off delivery to the other
					// listener; both report three contexts.
					mediator.removeListener(this);
				}
				public void onSmartContextRequestFailed() { }
			});
		}
		mediator.refresh(activity);
		Host.idleUntil(() -> events.size() == 2);
		assertEquals("[contexts 3, contexts 3]", events.toString());
	}

	@Test
	public void failedRequestUsesTheKeysStoredByAnEarlierSuccess() throws Exception {
		// With the backend stopped nothing can be fetched or logged, so the ad can only come from
		// the key stored in preferences, and the log count stays 0.
		backend.stop();
		activity.getSharedPreferences("belsanor-keys", 0).edit().putString("1000", "ca-stored").commit();
		mediated();
		Host.idleUntil(() -> events.contains("received 1000"));
		assertEquals(0, count(".*"));
	}

	@Test
	public void belsaNorBannerShowsTheServedAdCachesItAndOpensItsLink() throws Exception {
		AdLayout banner = new AdLayout(activity);
		activity.setContentView(banner);
		Host.idleUntil(() -> banner.getChildCount() > 0 && ((ImageView) banner.getChildAt(0)).getDrawable() != null, 30000);
		assertEquals(1, count("/a\\?.*apikey=test-key.*"));
		banner.getChildAt(0).performClick();
		Intent browser = Host.next();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.adserver.example/landing", browser.getDataString());

		// The new banner has its image right after construction, before any looper runs, which
		// only the cache filled above can provide.
		AdLayout next = new AdLayout(activity);
		assertNotNull("shown at once from the cache", ((ImageView) next.getChildAt(0)).getDrawable());
	}
}
