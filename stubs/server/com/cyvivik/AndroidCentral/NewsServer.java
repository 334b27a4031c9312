/*
 * Stand-in for the app's news server, which cannot be had: it serves the files of stubs/news over
 * HTTP. Settings?android=yes answers Settings.json, SiteAd?... SiteAd.json, Image?id=N&thumb=T
 * img/N.png, and any other path that file; 404 when absent. It computes nothing else: the data
 * files are the news.
 */
package com.cyvivik.AndroidCentral;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class NewsServer {
	private final HttpServer server;

	public NewsServer(int port, final File root) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> serve(exchange, root));
		server.start();
	}

	private static void serve(HttpExchange exchange, File root) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		String query = exchange.getRequestURI().getQuery();
		if (path.equals("Settings")) path = "Settings.json";
		else if (path.equals("SiteAd")) path = "SiteAd.json";
		else if (path.equals("Image") && query != null) path = "img/" + query.replaceAll(".*\\bid=(\\d+).*", "$1") + ".png";
		File file = new File(root, path);
		if (!file.isFile() || path.contains("..")) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	public void stop() {
		server.stop(0);
	}
}
