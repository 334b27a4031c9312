/*
 * Describes a GET for one URL whose 200 body becomes a Bitmap. For any other status,
 * HttpClientUriRequest substitutes its own handler, so startRequest returns null.
 */
package com.bramenia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Decodes the response body as a Bitmap through the shared BrameNia instance.
 */
public final class HttpGetBitmap implements HttpClientRequestable<Bitmap> {

	public HttpGetBitmap(final String url) {
		// The one-argument form leaves getResponseListener returning null.
		this(url, null);
	}

	public HttpGetBitmap(final String url, HttpClientUriRequest.HttpClientResponseListener listener) {
		this.url = url;
		this.listener = listener;
	}

	@Override
	public final HttpClient getHttpClient() {
		return BrameNia.getInstance();
	}

	@Override
	public HttpUriRequest createHttpRequest() {
		return new HttpGet(url);
	}

	@Override
	public final Bitmap processResponse(InputStream is) {
		// decodeStream returns null for data it cannot decode, so even a 200 response can yield
		// null.
		return BitmapFactory.decodeStream(is);
	}

	@Override
	public final int getRequestType() {
		return HttpClientUriRequest.REQUESTBITMAP;
	}

	@Override
	public final boolean useBufferedEntity() {
		// Returning true makes startGenericRequest wrap the entity in BufferedHttpEntity before
		// decoding.
		return true;
	}

	@Override
	public final String getRequestUrl() {
		return url;
	}

	@Override
	public final HttpClientUriRequest.HttpClientResponseListener getResponseListener() {
		return listener;
	}

	final String url;

	final HttpClientUriRequest.HttpClientResponseListener listener;

}
