/*
 * Tests parsing of the targeting response into per-network contexts, their URL encoding, the
 * device parameters added to request URLs, and the cached ad format with its expiry. setUp
 * initializes the device and location singletons with the key "my key", which the URL test then
 * expects encoded.
 */
package com.belsanor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import org.robolectric.RuntimeEnvironment;

import com.cyvivik.AndroidCentral.HostRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class SmartContextTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		UserDeviceContext.initialize(context, "my key");
		LocationCache.initialize(context);
	}

	/**
	 * Parses one line against the given set of present network ids and checks that the invalid-key
	 * flag is set exactly when the line contains bad_api_key.
	 */
	private ArrayList<SmartContext> parse(String line, Integer... present) {
		SmartContextRequest request = new SmartContextRequest(new UserDeviceContext(context), new HashSet<Integer>(Arrays.asList(present)));
		ArrayList<SmartContext> result = request.processResponse(new ByteArrayInputStream(line.getBytes()));
		assertEquals(line.contains("bad_api_key"), request.hasInvalidAPIKey);
		return result;
	}

	@Test
	public void responseLineGivesAContextPerPresentNetwork() {
		// Fields are tab-separated name:value pairs and adnetworks lists id|key pairs split by
		// commas; 2000 is dropped because only 100 and 5000 are present, so index 1 is network
		// 5000.
		ArrayList<SmartContext> contexts = parse("adnetworks:100|k1,2000|k2,5000|s~z\tage:30\tgen:Female\tkeywords:a, b\tlat:1.5\tlon:2.5\tzip:10115", 100, 5000);
		assertEquals(2, contexts.size());
		SmartContext sc = contexts.get(1);
		assertEquals(5000, sc.getNetworkId());
		assertEquals("s~z", sc.getNetworkApikey());
		assertEquals("30", sc.getAge());
		assertEquals(SmartContext.FEMALE, sc.getGender());
		// Keywords split on commas with the space trimmed: "a, b" becomes a and b.
		assertArrayEquals(new String[] {"a", "b"}, sc.getKeywords());
		assertEquals("10115", sc.getZipcode());
		assertEquals(1.5, sc.getLocation().getLatitude(), 0);
		assertEquals(2.5, sc.getLocation().getLongitude(), 0);
		// The screen dimension comes from the device context, not from the response line.
		assertEquals(sc.getScreenDimension(), new UserDeviceContext(context).get("dsd"));
	}

	@Test
	public void badKeyIsFlaggedAndNoNetworksGiveNull() {
		// A bad key still yields contexts; a line without adnetworks gives null, while one whose
		// networks are all absent gives an empty list.
		assertEquals(1, parse("bad_api_key\tadnetworks:100|k", 100).size());
		assertNull(parse("age:30", 100));
		assertEquals("no network is present", 0, parse("adnetworks:2000|k", 100).size());
		// gen: with nothing after it is skipped, so gender stays unknown.
		assertEquals("an empty value is left out", SmartContext.UNKNOWN, parse("adnetworks:100|k\tgen:", 100).get(0).getGender());
	}

	@Test
	public void urlParameterEncodesTheTargetingAndNormalisesGender() {
		Location l = new Location("test");
		l.setLatitude(1.5);
		l.setLongitude(-2.0);
		SmartContext sc = new SmartContext(100, "k y", new String[] {" a ", "b"}, "30", "Male", "10115", null, null, null, null, null, null, l, "320x480");
		// Spaces become + and keyword commas %2C as in URL form encoding; keywords are trimmed,
		// gender is lowercased, and the screen dimension and null fields do not appear.
		assertEquals("network=100&network-apikey=k+y&keywords=a%2Cb&age=30&gender=male&zipcode=10115&lat=1.5&lon=-2.0", sc.toUrlParameter());
		assertEquals(SmartContext.MALE, sc.getGender());
		// Unrecognised text such as x, an empty string, or no gender at all all read as unknown.
		assertEquals(SmartContext.UNKNOWN, new SmartContext(100, "k", null, null, "x", null, null, null, null, null, null, null, l, null).getGender());
		assertEquals(SmartContext.UNKNOWN, new SmartContext(100, "k").getGender());
		assertEquals(SmartContext.UNKNOWN, new SmartContext(100, "k", null, null, "", null, null, null, null, null, null, null, l, null).getGender());
	}

	@Test
	public void userDeviceContextExtendsTheUrl() {
		String url = UserDeviceContext.extendUrlWithUserDeviceContext("http://h/p", new UserDeviceContext());
		assertTrue(url, url.startsWith("http://h/p?"));
		assertTrue(url, url.contains("apikey=my+key"));
		assertTrue(url, url.contains("dsd=" + new UserDeviceContext().get("dsd")));
		// A URL with no query gains ?, one that already has a query gains &.
		assertTrue(UserDeviceContext.extendUrlWithUserDeviceContext("http://h/p?x=1", new UserDeviceContext()).startsWith("http://h/p?x=1&"));
	}

	@Test
	public void cachedAdItemRoundTripsUntilItExpires() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new AdItemBitmap("http://ad.example/x", new BitmapDrawable(bitmap)).printToOutputStream(out);
		AdItem item = AdItem.createFromInputStream(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("http://ad.example/x", item.getTarget());
		assertEquals(AdItem.BITMAP, item.getType());
		byte[] data = out.toByteArray();
		// The header is the data up to the first newline; its trailing tab-separated number is
		// replaced with 1 below, giving an entry the reader rejects as expired.
		String header = new String(data, 0, new String(data).indexOf('\n'));
		String expired = header.replaceAll("\\t\\d+$", "\t1");
		ByteArrayOutputStream old = new ByteArrayOutputStream();
		old.write((expired + "\n").getBytes());
		// Copies everything after the original header's newline unchanged, so only the header
		// differs.
		old.write(data, header.length() + 1, data.length - header.length() - 1);
		assertNull(AdItem.createFromInputStream(new ByteArrayInputStream(old.toByteArray())));
		// Input without a proper header also gives null rather than an exception.
		assertNull(AdItem.createFromInputStream(new ByteArrayInputStream("no header".getBytes())));
	}
}
