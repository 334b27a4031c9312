/*
 * Robolectric tests of the home screen's ad area: stubbed AdWhirl rations choose which network
 * each rotation shows, a stub news server feeds the home activity, and the tests check rotation
 * with failover, a mediated ad, a docked ad and the house ad fetched from the site.
 * AdWhirlManager.rations is static, so it is cleared after each test, and every house-ad server
 * opened is stopped after each test.
 */
package com.cyvivik.AndroidCentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.obj.Ration;
import com.cyvivik.AndroidCentral.support.AdView;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class AdsTest {

	/**
	 * Query strings of the /SiteAd requests, in order.
	 */
	private final List<String> siteAdQueries = new ArrayList<String>();
	/**
	 * Copy-on-write because the server thread appends while the test thread reads.
	 */
	private final List<String> mainThreadReads = new CopyOnWriteArrayList<String>();
	/**
	 * Body served for /SiteAd; each phase of the house-ad test sets it before opening the screen.
	 */
	private String siteAd;

	@After
	public void clearRations() {
		AdWhirlManager.rations.clear();
	}

	/**
	 * Each call string becomes a ration whose nid is the text before the first | and whose key is
	 * the whole string, registered under the AdWhirl id from the given string resource.
	 */
	static void rations(int key, String... calls) {
		List<Ration> list = new ArrayList<Ration>();
		for (String call : calls) {
			Ration r = new Ration();
			r.nid = call.split("\\|")[0];
			r.key = call;
			list.add(r);
		}
		AdWhirlManager.rations.put(RuntimeEnvironment.getApplication().getString(key), list);
	}

	private static AdView openHome() throws Exception {
		// The view Host.open returns sits two parents below the one holding the advertisement
		// area.
		return (AdView) ((View) Host.open(NoticeNewsActivity.class, null).getParent().getParent()).findViewById(R.id.advertisement);
	}

	/** The one visible view of the ad area. */
	private static View shown(AdView ad) {
		View shown = null;
		for (int i = 0; i < ad.getChildCount(); i++) {
			if (ad.getChildAt(i).getVisibility() == View.VISIBLE) {
				// Fails once a second visible child turns up, so shown also asserts that only one
				// ad is visible.
				assertEquals("more than one ad visible", null, shown);
				shown = ad.getChildAt(i);
			}
		}
		return shown;
	}

	/** Whether the view shows a fetched image, not the orange placeholder of the layout. */
	private static boolean fetched(ImageView view) {
		// Reading pixel 5,5 assumes a bitmap drawable at least 6 by 6.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5) != 0xFFE07000;
	}

	private static void rotate() {
		// Moves the main looper's clock 30 seconds on; the assertions after each call expect one
		// rotation per call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
	}

	@Test
	public void bannerRotatesTheRationsAndRollsOverOnFailure() throws Exception {
		rations(R.string.adwhirl_id, "showMojiva|;|19922,25174", "showMobFox|;|0", "showEJam|;|7,8", "showTest|;|x");
		NewsServer server = Host.startNewsServer();
		try {
			AdView ad = openHome();
			ad.findViewById(R.id.default_ad).performClick();
			assertEquals("http://vendor.example", Host.next().getDataString());
			// The first ration shows as child 1; the next rotation's MobFox fails and EJam takes
			// over as 2, the one after keeps 2, and the last falls back to default_ad.
			assertEquals(1, shown(ad).getId());
			assertEquals("Mojiva", ((TextView) shown(ad)).getText().toString());
			rotate();
			assertEquals("MobFox failed, EJam took over", 2, shown(ad).getId());
			rotate();
			assertEquals(2, shown(ad).getId());
			rotate();
			assertEquals(R.id.default_ad, shown(ad).getId());
		} finally {
			server.stop();
		}
	}

	@Test
	public void senseNetShowsAnAdMediatedByTheBackend() throws Exception {
		rations(R.string.adwhirl_id, "showSenseNet|;|app-key");
		NewsServer server = Host.startNewsServer();
		AdBackend backend = new AdBackend();
		List<String> requests = new CopyOnWriteArrayList<String>();
		Handler log = new Handler() {
			public void publish(LogRecord record) { requests.add(record.getMessage()); }
			public void flush() {}
			public void close() {}
		};
		Logger.getLogger("AdBackend").addHandler(log);
		try {
			AdView ad = openHome();
			ViewGroup mediated = (ViewGroup) ad.findViewById(R.id.adview);
			Host.idleUntil(() -> mediated.getChildCount() > 0);
			assertEquals(mediated, shown(ad));
			assertEquals("AdMob", ((TextView) mediated.getChildAt(0)).getText().toString());
			// Proves the mediated layout fetched its contexts with the ration key as apikey.
			assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/p?") && r.contains("apikey=app-key")));
		} finally {
			Logger.getLogger("AdBackend").removeHandler(log);
			backend.stop();
			server.stop();
		}
	}

	@Test
	public void leadBoltShownAgainDocksOneAd() throws Exception {
		rations(R.string.adwhirl_id, "showLeadBolt|;|lb1,lb2");
		NewsServer server = Host.startNewsServer();
		try {
			AdView ad = openHome();
			ViewGroup content = (ViewGroup) ((Activity) ad.getContext()).findViewById(android.R.id.content);
			for (int i = 0; i < ad.getChildCount(); i++) {
				// Starts a delayed rotation on each AdWhirl layout so the following rotate shows
				// LeadBolt a second time.
				if (ad.getChildAt(i) instanceof AdWhirlLayout) ((AdWhirlLayout) ad.getChildAt(i)).rotateThreadedDelayed();
			}
			rotate();
			int docked = 0;
			for (int i = 0; i < content.getChildCount(); i++) {
				if (content.getChildAt(i) instanceof TextView && ((TextView) content.getChildAt(i)).getText().toString().equals("LeadBolt")) docked++;
			}
			// Showing LeadBolt again must not dock a second LeadBolt view into the content frame.
			assertEquals(1, docked);
		} finally {
			server.stop();
		}
	}

	private void houseAdServer() throws Exception {
		Thread main = Thread.currentThread();
		// Fixed port 8642, the one the image URLs in siteAd point at.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8642), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/SiteAd")) siteAdQueries.add(exchange.getRequestURI().getQuery());
			// Records the path when the test's main thread is inside sun.net code at the moment of
			// a request, which means it was blocked on an HTTP read; the test expects none.
			if (Arrays.stream(main.getStackTrace()).anyMatch(f -> f.getClassName().startsWith("sun.net."))) mainThreadReads.add(path);
			byte[] body = path.equals("/SiteAd") ? siteAd.getBytes()
					: Files.readAllBytes(Paths.get("stubs/news", path.equals("/Settings") ? "Settings.json" : path));
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// Kept so stopServers closes it even when an assertion fails.
		servers.add(server);
	}

	private final List<HttpServer> servers = new ArrayList<HttpServer>();

	@After
	public void stopServers() {
		for (HttpServer server : servers) server.stop(0);
	}

	@Test
	public void houseAdIsAskedOnceWithTheScreenSizeAndShownByType() throws Exception {
		houseAdServer();
		rations(R.string.adwhirl_id, "showNotice");
		siteAd = "{\"type\":0,\"image\":\"http://localhost:8642/img/ad.png\",\"url\":\"http://vendor.example/house\"}";
		AdView ad = openHome();
		// Type 0 is the image ad: it must appear as notice_image_ad showing the fetched image
		// rather than the placeholder.
		Host.idleUntil(() -> shown(ad).getId() == R.id.notice_image_ad && fetched((ImageView) shown(ad)));
		shown(ad).performClick();
		assertEquals("http://vendor.example/house", Host.next().getDataString());
		Host.idleFor(300);
		// Even after a click and a pause there is one SiteAd request, asking with android=yes and
		// the screen height and width.
		assertEquals(1, siteAdQueries.size());
		assertTrue(siteAdQueries.get(0), siteAdQueries.get(0).matches("android=yes&height=\\d+&width=\\d+"));

		// Type 1 is the icon and title ad.
		siteAd = "{\"type\":1,\"icon\":\"http://localhost:8642/img/1.png\",\"title\":\"Read us daily\",\"url\":\"http://vendor.example/app\"}";
		AdView icon = openHome();
		Host.idleUntil(() -> shown(icon).getId() == R.id.notice_icon_title_ad);
		assertEquals("Read us daily", ((TextView) icon.findViewById(R.id.notice_icon_title_ad_title)).getText().toString());
		ImageView iconImage = (ImageView) icon.findViewById(R.id.notice_icon_title_ad_icon);
		Host.idleUntil(() -> fetched(iconImage));
		// No request was served while the main thread sat in HTTP code.
		assertEquals("[]", mainThreadReads.toString());

		// Unparseable ad text leaves the default ad visible and the image ad hidden.
		siteAd = "not an ad";
		AdView bad = openHome();
		Host.idleFor(300);
		assertEquals(View.VISIBLE, bad.findViewById(R.id.default_ad).getVisibility());
		assertEquals(View.GONE, bad.findViewById(R.id.notice_image_ad).getVisibility());
	}
}
