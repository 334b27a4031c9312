/*
 * Wraps another request so that a non-success response body is read as text and kept with the
 * status code and reason phrase. Request building, client, listener, URL and buffering are all
 * forwarded to the wrapped request. Only processResponse and getRequestType behave differently,
 * which lets the request path recognise this object as an error substitute.
 * getRequestErrorDescription returns null until processResponse has run.
 */
package com.bramenia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public final class HttpClientRequestError implements HttpClientRequestable<String> {

	private final HttpClientRequestable<?> request;

	/**
	 * Stays null until processResponse has read a body.
	 */
	private String errorDescription = null;
	private final int statusCode;
	private final String reasonPhrase;

	public HttpClientRequestError(HttpClientRequestable<?> request, int statusCode,
			String reasonPhrase) {
		this.request = request;
		this.statusCode = statusCode;
		this.reasonPhrase = reasonPhrase;
	}

	@Override
	public final String processResponse(InputStream is) {

		// With no charset given, the reader decodes the body in the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));

		StringBuilder builder = new StringBuilder();
		String lineData = null;
		try {
			// readLine drops line terminators, so a body of "a", newline, "b" is stored as "ab".
			while ((lineData = reader.readLine()) != null) {
				builder.append(lineData);
			}
		} catch (IOException ioex) {
			// The interface method declares no checked exception, so the IOException is wrapped;
			// startGenericRequest catches RuntimeException to close the stream before rethrowing.
			throw new RuntimeException(ioex);
		}

		errorDescription = builder.toString();

		return builder.toString();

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
		// The -1 tag lets startRequest recognise this substitute and cast it back for logging.
		return HttpClientUriRequest.REQUESTERROR;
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

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		// A URL u with status 404 and phrase "Not Found" gives "u :: 404: Not Found".
		builder.append(request.getRequestUrl()).append(" :: ").append(statusCode).append(": ")
				.append(reasonPhrase);
		return builder.toString();
	}

	public final int getStatusCode() {
		return statusCode;
	}

	public final String getReasonPhrase() {
		return reasonPhrase;
	}

	public final String getRequestErrorDescription() {
		return errorDescription;
	}

	public final HttpClientRequestable<?> getRequest() {
		return request;
	}

}
