/*
 * Tests that a bitmap GET returns the decoded image and null for a no-content or error status,
 * against a local HTTP server started before and stopped after each test that serves a 3 by 2 PNG.
 */
package com.bramenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.cyvivik.AndroidCentral.HostRunner;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class HttpClientUriRequestTest {

	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		final byte[] image = png.toByteArray();
		// Port 0 lets the system pick a free port, read back below into base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.equals("/missing") ? "not here".getBytes() : image;
			// /missing gives 404 with a text body, /empty gives 204, and every other path gives
			// 200 with the image.
			int status = path.equals("/missing") ? 404 : path.equals("/empty") ? 204 : 200;
			// HttpServer takes -1 as the length when no body is sent, as a 204 requires.
			exchange.sendResponseHeaders(status, status == 204 ? -1 : body.length);
			if (status != 204) {
				try (OutputStream os = exchange.getResponseBody()) {
					os.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void bitmapRequestDeliversTheDecodedBody() throws Exception {
		Bitmap bitmap = HttpClientUriRequest.startRequest(new HttpGetBitmap(base + "/image.png"), "test");
		assertEquals(3, bitmap.getWidth());
		assertEquals(2, bitmap.getHeight());
	}

	@Test
	public void emptyAndErrorResponsesDeliverNull() throws Exception {
		assertNull(HttpClientUriRequest.startRequest(new HttpGetBitmap(base + "/empty"), "test"));
		assertNull(HttpClientUriRequest.startRequest(new HttpGetBitmap(base + "/missing"), "test"));
	}
}
