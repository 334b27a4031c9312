package com.bramenia;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Holds the one HttpClient that every request shares. Its pooled connection manager makes it safe
 * to use from several threads at once.
 */
public final class BrameNia {

	private static HttpClient instance = null;

	private BrameNia() {
	}

	public static final synchronized HttpClient getInstance() {
		// Built lazily on the first call. The synchronized method makes concurrent first calls
		// share one client. useSystemProperties takes proxy and TLS settings from the JVM system
		// properties.
		if (instance == null) {
			instance = HttpClientBuilder.create().useSystemProperties().build();
		}
		return instance;
	}
}
