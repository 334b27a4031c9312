/*
 * Substitute request for 201 and 204 responses. It forwards request building, client, listener,
 * buffering and URL to the wrapped request, ignores the body, and reports the empty type, so
 * startRequest logs a warning and returns null.
 */
package com.bramenia;

import java.io.InputStream;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

final class HttpClientRequestNoResponseData implements HttpClientRequestable<String> {

	private final HttpClientRequestable<?> request;

	public HttpClientRequestNoResponseData(HttpClientRequestable<?> request) {
		this.request = request;
	}

	@Override
	public final String processResponse(InputStream is) {
		// The stream is left unread; startGenericRequest closes it and consumes the entity
		// afterwards.
		return "Empty, no data in response";
	}

	@Override
	public final HttpUriRequest createHttpRequest() {
		return request.createHttpRequest();
	}

	@Override
	public final HttpClient getHttpClient() {
		return request.getHttpClient();
	}

	@Override
	public final int getRequestType() {
		return HttpClientUriRequest.REQUESTEMPTY;
	}

	@Override
	public final HttpClientUriRequest.HttpClientResponseListener getResponseListener() {
		return request.getResponseListener();
	}

	@Override
	public final boolean useBufferedEntity() {
		return request.useBufferedEntity();
	}

	@Override
	public String getRequestUrl() {
		return request.getRequestUrl();
	}

	public final HttpClientRequestable<?> getRequest() {
		return request;
	}

}
