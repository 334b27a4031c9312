/*
 * Stand-in for the ad backend that com.belsanor names, which cannot be had. stubs/hosts points its
 * host names at this machine and stubs/ads-backend.p12 is its self-signed certificate (both set
 * through surefire's argLine). It listens on 80 and 443: /p answers the smart-context line of
 * stubs/smartcontext.txt, /a answers an ad whose image it serves at /ad.png, /d answers 200. Each
 * request is logged to the "AdBackend" logger.
 */
package com.cyvivik.AndroidCentral;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AdBackend {
	private static final Logger LOG = Logger.getLogger("AdBackend");

	private final HttpServer http;
	private final HttpsServer https;

	public AdBackend() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("stubs/ads-backend.p12")) {
			keys.load(in, "backend".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "backend".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] {http, https}) {
			server.createContext("/", AdBackend::serve);
			server.start();
		}
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		LOG.info(exchange.getRequestURI().toString());
		byte[] body;
		if (path.equals("/p")) body = Files.readAllBytes(new File("stubs/smartcontext.txt").toPath());
		else if (path.equals("/a")) body = "link|http://www.adserver.example/landing\timage|http://www.adserver.example/ad.png\n".getBytes();
		else if (path.equals("/ad.png")) body = Files.readAllBytes(new File("stubs/news/img/ad.png").toPath());
		else if (path.equals("/d")) body = new byte[0];
		else body = null;
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}
}
